/*
 * Shared body of the four map renderer stand-ins (AMap, Baidu, Google, Tencent): the camera
 * (centre, zoom; no rotation or skew, which nothing sets), where the centre sits on the view, the markers, and a
 * Web-Mercator projection between degrees and the view's pixels. Nothing is drawn.
 */
package mapstandin;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapState {
    private static final double TILE = 256;

    public double latitude, longitude;
    public float zoom = 10, rotate, skew;
    public float centerX = 0.5f, centerY = 0.5f;
    public final List<Mark> marks = new ArrayList<>();
    private final View view;
    private final List<Runnable> onLoaded = new ArrayList<>();
    private boolean loaded;
    private Runnable onIdle;

    /** A map is loaded once its view has a size; loaded callbacks run then. */
    public MapState(View view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (!loaded && r > l && b > t) {
                loaded = true;
                for (Runnable run : onLoaded) run.run();
                onLoaded.clear();
            }
        });
    }

    public void whenLoaded(Runnable run) {
        if (loaded) run.run();
        else onLoaded.add(run);
    }

    public void setOnIdle(Runnable run) {
        onIdle = run;
    }

    public void move(double latitude, double longitude, float zoom) {
        this.latitude = Math.max(-85, Math.min(85, latitude));
        this.longitude = longitude;
        this.zoom = Math.max(3, Math.min(20, zoom));
        if (onIdle != null) onIdle.run();
    }

    public int width() {
        return view.getWidth();
    }

    public int height() {
        return view.getHeight();
    }

    /** Padding left, top, right, bottom moves the centre to the middle of what is left. */
    public void setPadding(int left, int top, int right, int bottom) {
        centerX = (width() + left - right) / 2f / width();
        centerY = (height() + top - bottom) / 2f / height();
    }

    private double worldX(double lng) {
        return (lng + 180) / 360 * TILE * Math.pow(2, zoom);
    }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    public Point toScreen(double lat, double lng) {
        return new Point((int) Math.round(centerX * width() + worldX(lng) - worldX(longitude)),
                (int) Math.round(centerY * height() + worldY(lat) - worldY(latitude)));
    }

    /** Returns {latitude, longitude}. */
    public double[] fromScreen(int x, int y) {
        double world = TILE * Math.pow(2, zoom);
        double wx = worldX(longitude) + x - centerX * width(), wy = worldY(latitude) + y - centerY * height();
        double n = Math.PI * (1 - 2 * wy / world);
        return new double[]{Math.toDegrees(Math.atan(Math.sinh(n))), wx / world * 360 - 180};
    }

    public <M extends Mark> M add(M mark, double lat, double lng, float anchorU, float anchorV) {
        mark.state = this;
        mark.lat = lat;
        mark.lng = lng;
        mark.anchorU = anchorU;
        mark.anchorV = anchorV;
        marks.add(mark);
        return mark;
    }

    /** A marker the map keeps: where it is, its rotation and its anchor on the icon. */
    public static class Mark {
        public double lat, lng;
        public float rotation, anchorU, anchorV;
        MapState state;

        public void remove() {
            state.marks.remove(this);
        }
    }
}
