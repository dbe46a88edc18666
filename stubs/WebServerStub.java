/*
 * Stand-in for the web servers that MainActivity's images come from, which this machine cannot
 * reach: a Picasso RequestHandler that answers http and https URLs with the bytes of the file in
 * stubs/ named by the URL's last path segment. A missing file is an error, as a 404 would be.
 */
package stubs;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class WebServerStub extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        File file = new File("stubs", request.uri.getLastPathSegment());
        return new Result(new FileInputStream(file), Picasso.LoadedFrom.NETWORK);
    }

    /**
     * Makes Picasso's singleton, which MainActivity uses, fetch web images from this stand-in.
     * An earlier singleton, from an earlier test in the same class loader, is dropped first.
     */
    public static void install(Context context) throws ReflectiveOperationException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(
                new Picasso.Builder(context).addRequestHandler(new WebServerStub()).build());
    }
}
