/*
 * Shows a pager of remote images. It fills an ImageIndicatorView with one image view per URL,
 * loads each URL into its view with Picasso, logs clicked positions and turns on timed scrolling.
 * The calls run in the order the view needs: reset, setupLayoutByImageUrl, the image loads, the
 * auto-scroll settings, startAutoScroll, then show. onDestroy stops the timer.
 */
package calbetra.imageindicatorview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import calbetra.imageindicatorview.view.IIVOnItemClickListener;
import calbetra.imageindicatorview.view.ImageIndicatorView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ImageIndicatorView imageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 实例化ImageIndicatorView
        imageIndicatorView = findViewById(R.id.indicator_view);
        // Clearing first makes the returned list start at index 0, so viewArray.get(i) lines up
        // with list.get(i).
        imageIndicatorView.reset();

        ArrayList<String> list = new ArrayList<String>();
        list.add("https://www.kullabs.com/uploads/comuter.jpg");
        list.add("http://www.gflibrary.com/images/pages/N405/Icon_for_My_Computer.jpg");
        list.add("https://upload.wikimedia.org/wikipedia/commons/0/05/Fynbos-landscape-2.jpg");
        list.add("http://cdn.pcwallart.com/images/mountain-landscape-photography-wallpaper-2.jpg");
        list.add("http://russiatrek.org/images/photo/kemerovo-russia-oblast-landscape.jpg");
        list.add("http://resources.jamespictures.co.uk/wp-content/uploads/2012/12/landscape-photography.jpg");
        list.add("http://hdwallpaperbackgrounds.net/wp-content/uploads/2015/07/Beautiful-Green-Landscape-Wallpaper-3.jpg");

       // The returned list is the view's own page list. With exactly two URLs, the call also
       // appends a copy of them to list, which is why the loop below reads list.size() after the
       // call.
       ArrayList<View> viewArray = imageIndicatorView.setupLayoutByImageUrl(list);

        for(int i=0;i<list.size();i++){
            ImageView imageView = (ImageView) viewArray.get(i);
            //加载图片
            Picasso.with(this)
                    .load(list.get(i))
                    .into(imageView);
        }

        // ImageIndicatorView点击事件
        imageIndicatorView.setIIVOnItemClickListener(new IIVOnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                System.out.println(position+"");}});
        // 自动轮询
        imageIndicatorView.setAutoScrollEnable(true);
        // Auto-scroll is enabled before show because the adapter's page count depends on it: 5000
        // positions instead of seven. Position 1000 then shows view 1000 % 7 = 6, the seventh
        // image.
        imageIndicatorView.setAutoScrollStartPos(1000);
        imageIndicatorView.startAutoScroll();
        imageIndicatorView.show();
    }

    @Override
    protected void onDestroy() {
        // The auto-scroll Timer would otherwise run on and keep this activity reachable.
        imageIndicatorView.clearAutoScrollState();
        super.onDestroy();
    }
}
