/*
 * An abstract FrameLayout that hosts a single AdContentLayout, resizes that content's children
 * from the measure spec and an optional custom layout, and estimates what fraction of the content
 * is actually visible. The constructor places the content view either full-size or offset by a
 * layout config's crop origin. setCustomLayout marks the layout dirty, and the next onMeasure then
 * rebuilds child params through computeLayoutParams. Window focus arrives through a listener
 * registered on attach and removed on detach; it is stored under the shared lock and triggers
 * refresh(), and getVisibleRatio reads that flag and the view registry under the same lock.
 */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdLayoutConfig;
import com.elvovia.ad.internal.ad.AdResolution;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.ViewCollector;
import com.elvovia.ad.internal.view.AdContentLayout;

import java.util.HashSet;

public abstract class AdCustomLayoutView extends FrameLayout {
    private static final String TAG = AdCustomLayoutView.class.toString();

    @NonNull
    public final AdContext adContext;

    @NonNull
    public final AdContentLayout contentView;

    @NonNull
    public final Context context;

    @NonNull
    public final Handler handler;

    /**
     * Guards hasWindowFocus, the customLayout/layoutDirty update in setCustomLayout, and the
     * snapshot of viewRegistry taken in getVisibleRatio.
     */
    @NonNull
    public final Object lock = new Object();

    /**
     * Views collected here are ignored during the occlusion walk in getVisibleRatio, both as
     * parents to inspect and as covering siblings.
     */
    @NonNull
    public final ViewCollector<View> viewRegistry;

    // レイアウトが変更された場合にtrue
    public boolean layoutDirty = false;

    @Nullable
    public CustomLayoutConfig customLayout = null;

    /**
     * Starts true, so the view counts as focused until the listener reports a change.
     */
    public boolean hasWindowFocus = true;

    public static final int DEFAULT_VALUE = 0;

    /**
     * 最後に適用されたWidthSpec
     */
    public int lastWidthSpec;

    /**
     * 最後に適用されたHeightSpec
     */
    public int lastHeightSpec;

    /**
     * ウィンドウのフォーカス状態が変化したときのリスナー。
     * API18未満ではnullになり、登録されません。
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    /**
     * ウィンドウのフォーカス状態を更新し、再描画を要求します。
     */
    public void setWindowFocus(boolean hasWindowFocus) {
        // The flag is written under the lock so getVisibleRatio reads a consistent value; refresh
        // is called only after the lock is released.
        synchronized (lock) {
            this.hasWindowFocus = hasWindowFocus;
        }
        refresh();
    }

    public AdCustomLayoutView(@NonNull final Context context, @NonNull final AdContext adContext,
                              @Nullable AdLayoutConfig layoutConfig) {
        super(context);

        this.context = context;
        this.adContext = adContext;

        // Handlerはメインスレッドに関連付けされたHandlerを使う。
        this.handler = new Handler(Looper.getMainLooper());
        this.viewRegistry = new ViewCollector<>();

        // Without a config, the content view receives 0x0 params from its constructor but is added
        // to this layout filling both dimensions.
        if (layoutConfig == null) {
            FrameLayout.LayoutParams contentLayoutParams =
                    new FrameLayout.LayoutParams(0, 0);
            this.contentView = new AdContentLayout(context, contentLayoutParams);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            addView(this.contentView, layoutParams);
        } else {
            // Negative left and top margins move the crop origin to this view's origin; for
            // example, contentSize 400x300 with cropRect (50,20) gives margins left -50, top -20,
            // right 350, bottom 280.
            FrameLayout.LayoutParams contentLayoutParams =
                    new FrameLayout.LayoutParams(layoutConfig.contentSize.width, layoutConfig.contentSize.height);
            contentLayoutParams.leftMargin = -layoutConfig.cropRect.x;
            contentLayoutParams.topMargin = -layoutConfig.cropRect.y;
            contentLayoutParams.rightMargin = layoutConfig.contentSize.width - layoutConfig.cropRect.x;
            contentLayoutParams.bottomMargin = layoutConfig.contentSize.height - layoutConfig.cropRect.y;
            this.contentView = new AdContentLayout(context, contentLayoutParams);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(layoutConfig.viewRect.width, layoutConfig.viewRect.height);
            addView(this.contentView, layoutParams);
        }

        // ウィンドウのフォーカス変化を受け取るリスナーを用意する (API18以上)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Created only on API 18 and above, matching the version check around registration and
            // removal in onAttachedToWindow and onDetachedFromWindow.
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    setWindowFocus(hasFocus);
                }
            };
        } else {
            windowFocusListener = null;
        }
    }

    /**
     * Takes effect only when the new value differs from the current one: null over null and an
     * equal config are ignored, while a different config or null over a config stores it and sets
     * layoutDirty. The flag is consumed by the next onMeasure.
     */
    public void setCustomLayout(@Nullable CustomLayoutConfig customLayout) {
        synchronized (lock) {
            if ((customLayout != null || this.customLayout != null) &&
                    (customLayout == null || !customLayout.equals(this.customLayout))) {
                layoutDirty = true;
                this.customLayout = customLayout;
            }
        }
    }

    public final FrameLayout.LayoutParams computeLayoutParams(int measuredWidth, int measuredHeight) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);

        // Copied into a local so the null check and the arithmetic below use the same reference;
        // the field is read without taking the lock.
        CustomLayoutConfig layout = customLayout;
        if (layout == null) {
            lp.width  = measuredWidth;
            lp.height  = measuredHeight;
            lp.topMargin = 0;
            lp.leftMargin = 0;
        } else {
            // カスタムレイアウトの表示範囲を広告の解像度に合わせて拡大し、原点をずらす
            AdResolution r = adContext.ad.resolution;
            // Scales the content so the layout window fills the measured size. For example,
            // resolution width 1920, layout width 960, x 480 and measured width 480 give width
            // 1920*480/960 = 960 and leftMargin -(480*960/1920) = -240. Integer math multiplies
            // before dividing, and a zero layout width or height throws, which onMeasure catches.
            lp.width = r.width * measuredWidth / layout.width;
            lp.height = r.height * measuredHeight / layout.height;
            lp.topMargin = -(layout.y * lp.height / r.height);
            lp.leftMargin = -(layout.x * lp.width / r.width);
        }
        return lp;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Recomputes only when a spec changed or a new custom layout is pending; otherwise the
            // children keep their current params. The cached specs start at 0, so the first
            // nonzero spec always recomputes.
            if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec ||
                    layoutDirty) {
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                layoutDirty = false;

                final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                final FrameLayout.LayoutParams lp = computeLayoutParams(measuredWidth, measuredHeight);

                // contentViewの子に適用するlayoutParamsを更新し、既存の子にも適用する。
                contentView.childLayoutParams = lp;
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    contentView.getChildAt(i).setLayoutParams(lp);
                }
            }
        } catch (Throwable e) {
            // Any failure is passed to ErrorLogger.log and swallowed, so super.onMeasure still
            // runs and the view is still measured.
            ErrorLogger.log(e);
        }

        // Runs after the child params have been replaced, so FrameLayout measures the content with
        // the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * windowFocusがFalseかviewabilityチェックに失敗した場合は0を返します。
     * それ以外では、前面に重なる兄弟Viewに隠れていない表示領域の面積 / (viewサイズ × 拡大率) を返します。
     *
     * @return 表示されている割合
     */
    public double getVisibleRatio() {
        HashSet<View> controlViews;
        // The registry is copied into a fresh set under the lock, so the traversal below works on
        // that snapshot without holding the lock.
        synchronized (lock) {
            if (!hasWindowFocus) {
                return 0;
            }
            controlViews = new HashSet<>();
            this.viewRegistry.collectViews(controlViews);
        }

        if (!ViewGeometry.isViewable(context, this)) {
            return 0.0;
        }

        View target = contentView;
        boolean simpleCheck = adContext.config.simpleVisibilityCheck;
        // The area comes from the content view's unscaled size; the scale of the view and its
        // ancestors is multiplied in later.
        int viewArea = target.getWidth() * target.getHeight();
        double scale = 1.0;
        Rect visibleRect = new Rect();
        // A false result means no part of the content is on screen.
        if (!target.getGlobalVisibleRect(visibleRect)) {
            return 0.0;
        }
        // Simple mode divides the on-screen clipped area by the full area and ignores covering
        // siblings and scaling.
        if (simpleCheck) {
            return (double) ViewGeometry.area(visibleRect) / viewArea;
        }

        // 祖先を辿りながら、前面に重なる兄弟Viewを避けた最大の矩形を残していく
        while (target != null) {
            ViewParent parent = target.getParent();
            // A registered parent is skipped entirely, but its own scale is still applied below
            // and the walk continues upward.
            if (parent instanceof ViewGroup && !controlViews.contains(parent)) {
                ViewGroup group = (ViewGroup) parent;
                // 兄弟Viewがtargetより前に並んでいる間はtrue
                boolean beforeTarget = true;
                for (int index = 0; index < group.getChildCount(); index++) {
                    View sibling = group.getChildAt(index);
                    // A sibling covers the target only if it is shown, has alpha above 0, is not
                    // an empty ViewGroup, and is not in the snapshot. Its z must also be at least
                    // the target's, and a sibling with equal z counts only when it comes after the
                    // target in child order.
                    if (sibling == target) {
                        beforeTarget = false;
                    } else if (sibling.isShown() && !(sibling.getAlpha() <= 0.0)
                            && (!(sibling instanceof ViewGroup) || ((ViewGroup) sibling).getChildCount() != 0)
                            && !(ViewGeometry.zOrder(target) > ViewGeometry.zOrder(sibling))
                            && (ViewGeometry.zOrder(target) != ViewGeometry.zOrder(sibling) || !beforeTarget)
                            && !controlViews.contains(sibling)) {
                        Rect overlapRect = new Rect();
                        if (sibling.getGlobalVisibleRect(overlapRect) && visibleRect.right > overlapRect.left
                                && visibleRect.bottom > overlapRect.top && overlapRect.right > visibleRect.left
                                && overlapRect.bottom > visibleRect.top) {
                            // Keeps the largest of the strips of visibleRect lying left, right,
                            // below and above the overlap. For visible (0,0,100,100) and overlap
                            // (0,70,100,100), only the top strip (0,0,100,70) qualifies; full
                            // coverage leaves an empty rect.
                            Rect largest = new Rect(0, 0, 0, 0);
                            if (visibleRect.left < overlapRect.left) {
                                largest = new Rect(visibleRect.left, visibleRect.top, overlapRect.left, visibleRect.bottom);
                            }
                            if (overlapRect.right < visibleRect.right) {
                                Rect right = new Rect(overlapRect.right, visibleRect.top, visibleRect.right, visibleRect.bottom);
                                if (ViewGeometry.area(largest) < ViewGeometry.area(right)) {
                                    largest = right;
                                }
                            }
                            if (overlapRect.bottom < visibleRect.bottom) {
                                Rect bottom = new Rect(visibleRect.left, overlapRect.bottom, visibleRect.right, visibleRect.bottom);
                                if (ViewGeometry.area(largest) < ViewGeometry.area(bottom)) {
                                    largest = bottom;
                                }
                            }
                            if (visibleRect.top < overlapRect.top) {
                                Rect top = new Rect(visibleRect.left, visibleRect.top, visibleRect.right, overlapRect.top);
                                if (ViewGeometry.area(largest) < ViewGeometry.area(top)) {
                                    largest = top;
                                }
                            }
                            // Later siblings and ancestors are tested against this reduced rect,
                            // so the result is one surviving rectangle, not an exact uncovered
                            // area.
                            visibleRect = largest;
                        }
                    }
                }
            }
            // Multiplies in the target's own scale before moving up; content at 1.0 inside a
            // parent scaled 0.5 on both axes gives 0.25.
            scale *= target.getScaleX() * target.getScaleY();
            ViewParent next = target.getParent();
            // The walk ends at the first parent that is not a View.
            if (!(next instanceof View)) {
                break;
            }
            target = (View) next;
        }

        // For example, a 960x540 content view (518400) at scale 0.25 gives 129600, and a visible
        // rect of 64800 then yields 0.5. A scaled area of zero or less returns 0.
        double scaledArea = viewArea * scale;
        if (!(scaledArea <= 0.0)) {
            return ViewGeometry.area(visibleRect) / scaledArea;
        }
        return 0.0;
    }

    public abstract void prepare();

    public abstract void setDisplayMode(int displayMode);

    public abstract int getDisplayMode();

    public abstract void setAudioEnabled(boolean audioEnabled);

    public abstract boolean isMuted();

    /**
     * Called by setWindowFocus after every focus change.
     */
    public abstract void refresh();

    public abstract void release();

    public abstract void stop();

    public abstract void play();

    public abstract void pause();

    public abstract boolean isPaused();

    public abstract boolean isPlaying();

    public abstract boolean isCompleted();

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same version check as in the constructor means the listener is registered only on
        // versions where it was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener added in onAttachedToWindow, so a detached view stops receiving
        // focus changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
    }
}
