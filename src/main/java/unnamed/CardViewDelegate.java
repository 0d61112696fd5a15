/*
 * Implements card-view behaviour by keeping all card state in the host's RoundRectDrawable
 * background. Each getter and setter fetches that drawable through getCardBackground and forwards
 * the call to it. createBackground has to run first, because every other method casts the host's
 * current background to RoundRectDrawable. Changes to elevation, max elevation or corner overlap
 * mode end in updatePaddingInternal, which copies the drawable's padding and minimum size back
 * onto the host. installDrawer sets one static draw callback that every RoundRectDrawable uses,
 * and it builds each rounded rectangle from four arcs and three rectangles.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CardViewDelegate implements CardViewDelegateApi {

    /**
     * Scratch bounds for a single corner arc, centred on the origin and reset at the start of each
     * rounded draw.
     */
    public final RectF tempBounds = new RectF();

    @Override
    public float getMinWidth(CardViewHost cardViewHost) {
        RoundRectDrawable background = getCardBackground(cardViewHost);
        return background.getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewHost cardViewHost) {
        RoundRectDrawable background = getCardBackground(cardViewHost);
        return background.getMinHeight();
    }

    /**
     * Empty: this delegate needs no one-time setup.
     */
    @Override
    public void initializeStatic(CardViewHost cardViewHost) {

    }

    @Override
    public void setBackgroundColor(CardViewHost cardViewHost, ColorStateList color) {
        RoundRectDrawable background = getCardBackground(cardViewHost);
        background.setColor(color);
    }


    @Override
    public void setRadius(CardViewHost cardViewHost, float radius) {
        RoundRectDrawable background = getCardBackground(cardViewHost);
        background.setCornerRadius(radius);
    }

    @Override
    public void updatePadding(CardViewHost cardViewHost) {
        RoundRectDrawable background = getCardBackground(cardViewHost);
        // The drawable gets the host's current overlap mode before padding is recomputed from it.
        background.setCornerOverlapMode(cardViewHost.getCornerOverlapMode());
        updatePaddingInternal(cardViewHost);
    }

    @Override
    public void installDrawer() {
        // Assigns a static field, so the callback applies to every RoundRectDrawable, not only
        // this host's.
        RoundRectDrawable.drawCallback = new RoundRectDrawable.DrawCallback() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                // innerWidth and innerHeight are the straight distances between corner centres,
                // minus one pixel; for example, width 100 with radius 10 gives 100 - 20 - 1 = 79.
                float twoRadius = cornerRadius * 2;
                float innerWidth = bounds.width() - twoRadius - 1;
                float innerHeight = bounds.height() - twoRadius - 1;
                // Radii below one pixel skip the corners and edge strips, and only the centre
                // rectangle is drawn; with radius 0 that rectangle fills the whole bounds.
                if (cornerRadius >= 1f) {
                    // increment corner radius to account for half pixels.
                    float roundedCornerRadius = cornerRadius + .5f;
                    float earlyRoundedCornerRadius = -roundedCornerRadius;
                    // The box spans -r..r around the origin, so an arc from 180 degrees sweeping
                    // 90 always covers the top-left quarter of a circle centred wherever the
                    // canvas has been moved.
                    tempBounds.set(earlyRoundedCornerRadius, earlyRoundedCornerRadius, roundedCornerRadius, roundedCornerRadius);
                    int saved = canvas.save();
                    // Walks the corners clockwise: the first translate puts the origin on the
                    // top-left corner centre, for example (10.5, 10.5) for radius 10 at bounds
                    // (0,0). Each later translate moves along an edge and the 90-degree rotate
                    // turns the same top-left arc to face the next corner.
                    canvas.translate(bounds.left + roundedCornerRadius, bounds.top + roundedCornerRadius);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    // Returns the canvas to its saved, unrotated state so the straight strips
                    // below use plain coordinates.
                    canvas.restoreToCount(saved);
                    //draw top and bottom pieces
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.top, bounds.right - roundedCornerRadius + 1f, bounds.top + roundedCornerRadius, paint);
                    // Both strips reach one pixel past the arcs on each side (the -1f and +1f), so
                    // they overlap the corner wedges.
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.bottom - roundedCornerRadius, bounds.right - roundedCornerRadius + 1f, bounds.bottom, paint);
                }
                // center
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);
            }
        };
    }
    @Override
    public float getElevation(CardViewHost cardViewHost) {
        return getCardBackground(cardViewHost).getElevation();
    }
    @Override
    public void setElevation(CardViewHost cardViewHost, float elevation) {
        getCardBackground(cardViewHost).setElevation(elevation);
        // Padding is recomputed after each elevation change so the host's content padding follows
        // the drawable.
        updatePaddingInternal(cardViewHost);
    }
    @Override
    public void setMaxElevation(CardViewHost cardViewHost, float elevation) {
        getCardBackground(cardViewHost).setMaxElevation(elevation);
        updatePaddingInternal(cardViewHost);
    }

    @Override
    public void createBackground(CardViewHost cardViewHost, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        RoundRectDrawable background = createRoundRect(context, backgroundColor, radius, elevation, maxElevation);
        background.setCornerOverlapMode(cardViewHost.getCornerOverlapMode());
        // The background is installed before updatePaddingInternal because that method reads it
        // back from the host.
        cardViewHost.setCardBackground(background);
        updatePaddingInternal(cardViewHost);
    }

    @Override
    public float getRadiusPadding(CardViewHost cardViewHost) {
        return getCardBackground(cardViewHost).getRadiusPadding();
    }

    @Override
    public ColorStateList getColor(CardViewHost cardViewHost) {
        return getCardBackground(cardViewHost).getColor();
    }

    @Override
    public float getBorderWidth(CardViewHost cardViewHost) {
        return getCardBackground(cardViewHost).getBorderWidth();
    }

    /**
     * Updates the host's minimum size and padding from its background.
     */
    @Override
    public void updatePaddingInternal(CardViewHost cardViewHost) {
        // A fresh Rect receives the drawable's padding; its four sides become the host's content
        // padding.
        Rect rect = new Rect();
        getCardBackground(cardViewHost).fillPadding(rect);
        // Math.ceil rounds the fractional minimums up, so 20.2 becomes 21 and the host is never
        // smaller than the drawable needs.
        cardViewHost.setMinSize((int)Math.ceil(getMinHeight(cardViewHost)), (int)Math.ceil(getMinWidth(cardViewHost)));
        cardViewHost.setContentPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Returns a new instance of {@link RoundRectDrawable}.
     */
    public final RoundRectDrawable createRoundRect(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        return new RoundRectDrawable(context.getResources(), backgroundColor, radius, elevation, maxElevation);
    }

    /**
     * Returns the host's background drawable.
     */
    public final RoundRectDrawable getCardBackground(CardViewHost cardViewHost) {
        // The cast is unchecked: it throws ClassCastException if the host's background is not a
        // RoundRectDrawable.
        return (RoundRectDrawable) cardViewHost.getCardBackground();
    }

}
