// Stand-in for q.rorbin QBadgeView: a view that draws a count in a rounded badge at the chosen gravity.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * The library's QBadgeView is placed over a target view through bindTarget, and its setters return
 * the Badge so calls can be chained; this stub has no bindTarget, draws only inside its own
 * bounds, and its setters return void.
 */
public class QBadgeView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private int gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
    }

    public void setBadgeBackgroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setBadgeTextSize(int size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        invalidate();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    /** A positive number is shown (over 99 as "99+"); zero or less hides the badge. */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
    }

    private String getBadgeText() {
        return badgeNumber <= 0 ? null : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getBadgeText();
        if (text == null) return;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float h = fm.descent - fm.ascent + textPaint.getTextSize() * 0.3f;
        float w = Math.max(h, textPaint.measureText(text) + h * 0.6f);
        Rect out = new Rect();
        Gravity.apply(gravity, (int) Math.ceil(w), (int) Math.ceil(h),
                new Rect(0, 0, getWidth(), getHeight()), out, getLayoutDirection());
        RectF badge = new RectF(out);
        canvas.drawRoundRect(badge, h / 2, h / 2, bgPaint);
        canvas.drawText(text, badge.centerX(), badge.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
