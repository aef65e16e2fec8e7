// Stands in for the Android support library (com.android.support), which is not served on Maven Central.
// Puts a menu icon on the toolbar's navigation button and opens or closes the start drawer when it is tapped.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final Drawable indicator;
    private View.OnClickListener toolbarNavigationClickListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        TypedArray a = toolbar.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        indicator = new MenuIcon(a.getColor(0, Color.WHITE), activity.getResources().getDisplayMetrics().density);
        a.recycle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerIndicatorEnabled()) {
                    toggle();
                } else if (toolbarNavigationClickListener != null) {
                    toolbarNavigationClickListener.onClick(v);
                }
            }
        });
    }

    public void syncState() {
        if (isDrawerIndicatorEnabled()) {
            toolbar.setNavigationIcon(indicator);
        }
    }

    public boolean isDrawerIndicatorEnabled() {
        // This is fixed at true and has no setter, unlike the library, so every navigation tap
        // toggles the drawer and the listener from setToolbarNavigationClickListener is never
        // called.
        return true;
    }

    public void setToolbarNavigationClickListener(View.OnClickListener listener) {
        toolbarNavigationClickListener = listener;
    }

    private void toggle() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * These callbacks do nothing here, and the icon stays three static bars; the library turns its
     * icon into an arrow as the drawer opens.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private static class MenuIcon extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        MenuIcon(int color, float density) {
            paint.setColor(color);
            size = Math.round(24 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float half = b.height() / 24f;
            for (int i = 0; i < 3; i++) {
                float y = b.top + b.height() * (0.3f + 0.2f * i);
                canvas.drawRect(b.left + b.width() * 0.15f, y - half, b.right - b.width() * 0.15f, y + half, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
