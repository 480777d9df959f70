/*
 * Draws a floating ball in its own overlay window that can be dragged, snaps to the nearest
 * horizontal screen edge when released, and tucks itself half off screen when left idle. Touch
 * handling moves the window by writing into the shared LayoutParams and pushing them to the
 * WindowManager, so setWindowManagerAndLayoutParams must run before show or any touch. A
 * main-thread timer turns VISIBLE into HALF_VISIBLE after four seconds, and a touch cancels it. A
 * tap on a half-hidden ball brings it back, and a tap on a visible ball calls the click listener
 * with the current side.
 */
package com.evrimex.base.view.floatview.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.ui.DensityUtil;
import com.evrimex.base.util.ui.DisplayMetricsTool;
import com.evrimex.base.view.floatview.interf.BallClickListener;
import com.evrimex.base.view.floatview.interf.BallSide;
import com.evrimex.base.view.floatview.interf.BallState;

/**
 * 悬浮球：可拖动，松手后吸附到屏幕边缘，一段时间后自动半隐藏
 */
public final class BallView extends View {
    /**
     * Raw pixels on either axis that a finger must travel before the touch counts as a drag.
     */
    private static final int MINI_MOVE_DISTANCE = 20;
    /**
     * Share of the view width drawn off screen when half hidden, e.g. a 100 px view shifts 60 px.
     */
    private static final float HIDE_OFFSET = 0.6F;
    private static final int TIME_MILLISECOND = 4000; //几秒后自动隐藏

    /**
     * Screen size read once at construction; used for the clamp limits and for the halfway point
     * that picks a side.
     */
    private int sWidth, sHeight;
    private BallClickListener clickListener;
    /**
     * The measured view is a square of twice LogoBackgroundRadius (25 dp radius gives 50 dp); the
     * white circle uses 20 dp.
     */
    private int LogoBackgroundRadius;
    private int LogoWhiteRadius;
    private BallSide mBallSide = BallSide.LEFT;
    private BallState mState = BallState.VISIBLE;
    private Paint mPaint, mPaintBg;
    private final int mBgColor = 0xFFE4E3E1; //背景 灰白色
    /**
     * Driven 0→6→12→0 by the drag animator and multiplied by 60 degrees in onDraw while moving.
     */
    private float mRotateValue = 1.0F;
    private Camera mCamera;
    private Matrix mMatrix;
    private ValueAnimator mDragValueAnimator, attachSideAni;
    /**
     * 0 at either screen edge and 1 at the horizontal centre; the ball is drawn scaled by 1 + this
     * value.
     */
    private float scaleOffset; //旋转缩放 的 偏移值
    private float mTouchStartX, mTouchStartY;
    public boolean bDrawDarkBg = true;
    private Bitmap mBitmap;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private boolean bDrag = false;
    private final LinearInterpolator mLinearInterpolator = new LinearInterpolator();
    /**
     * True while snapping to an edge, so onDraw flips the ball about X instead of spinning it;
     * cleared when the drag animation ends.
     */
    private boolean bResetPosition; //是否是回正
    /**
     * Current value of the snap animator (0 to 64), used as the pixel step for each frame of the
     * slide.
     */
    private int mResetLocationValue = 0;

    public BallView(Context context, int ballRes) {
        super(context);
        initPaint();
        initProperties(context, ballRes);
    }

    public void setClickListener(BallClickListener listener) {
        this.clickListener = listener;
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setColor(mBgColor);
        mCamera = new Camera();
        mMatrix = new Matrix();
    }

    private void initProperties(Context context, int ballRes) {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), ballRes);
        sWidth = DisplayMetricsTool.sWidth(context);
        sHeight = DisplayMetricsTool.sHeight(context);
        LogoWhiteRadius = DensityUtil.dp2px(getContext(), 20);
        LogoBackgroundRadius = DensityUtil.dp2px(getContext(), 25);
    }

    public void setWindowManagerAndLayoutParams(WindowManager wm, WindowManager.LayoutParams lp) {
        mWindowManager = wm;
        mLayoutParams = lp;
    }

    public void setBallSide(BallSide side) {
        mBallSide = side;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper; returns early if the ball is already half hidden, and setStatus
     * with HALF_VISIBLE does not re-arm itself.
     */
    private final Runnable timer = () -> {
        if (mState == BallState.HALF_VISIBLE) {
            return;
        }
        mState = BallState.HALF_VISIBLE;
        setStatus(mState);
        setCurrentAlpha(0.8F);
    };

    /**
     * Each call posts one more run, while removeCallbacks drops every pending post of this
     * Runnable.
     */
    private void addTimerListener() {
        handler.postDelayed(timer, TIME_MILLISECOND);
    }

    private void removeTimerListener() {
        handler.removeCallbacks(timer);
    }

    /**
     * 是否绘制半透明背景 白色
     */
    public void setDrawDarkBg(boolean darkBg) {
        this.bDrawDarkBg = darkBg;
        invalidate();
    }

    /**
     * A scale of 0 (ball at an edge) keeps the previous offset, and while an animation is running
     * the call only updates these fields instead of starting a new one-second spin.
     */
    public void setMoving(float scale, boolean resetPosition) {
        bResetPosition = resetPosition;
        if (scale > 0 && scale != scaleOffset) {
            scaleOffset = scale;
        }
        if (mDragValueAnimator != null) {
            if (mDragValueAnimator.isRunning()) return;
        }
        mDragValueAnimator = ValueAnimator.ofFloat(0, 6, 12, 0);
        mDragValueAnimator.setInterpolator(mLinearInterpolator);
        mDragValueAnimator.addUpdateListener(animation -> {
            mRotateValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        mDragValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bResetPosition = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mDragValueAnimator.setDuration(1000);
        mDragValueAnimator.start();
    }

    /**
     * Entering VISIBLE arms the hide timer again, so a ball shown or snapped back hides after the
     * next four idle seconds.
     */
    public void setStatus(BallState state) {
        this.mState = state;
        if (this.mState == BallState.VISIBLE) {
            addTimerListener();
        }
        invalidate();
    }

    /**
     * Ignores the parent's measure specs and always reports the fixed square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = LogoBackgroundRadius * 2;
        int measureHeight = LogoBackgroundRadius * 2;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Canvas and Camera are saved at the start and restored at the end, so transforms never carry
     * over to the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mCamera.save();
        if (mState == BallState.MOVING) {
            // Scales about the centre, e.g. with scaleOffset 0.5 the ball is drawn at 1.5 times
            // its size.
            canvas.scale((1 + scaleOffset), (1 + scaleOffset),
                    getWidth() >> 1, getHeight() >> 1);
            if (bResetPosition) {
                mCamera.save();
                // At the screen centre scaleOffset is 1, so the ball flips two full turns about X;
                // the translations around it move the pivot to the view centre.
                mCamera.rotateX(720F * scaleOffset);
                mCamera.getMatrix(mMatrix);
                mMatrix.preTranslate(-getWidth() >> 1, -getHeight() >> 1);
                mMatrix.postTranslate(getWidth() >> 1, getHeight() >> 1);
                canvas.concat(mMatrix);
                mCamera.restore();
            } else {
                canvas.rotate(mRotateValue * 60F, getWidth() >> 1, getHeight() >> 1);
            }
        } else if (mState == BallState.HALF_VISIBLE) {
            // Shifts toward the edge the ball sits on and tilts it 45 degrees, so the visible part
            // leans outward.
            if (mBallSide == BallSide.LEFT) {
                canvas.translate(-getWidth() * HIDE_OFFSET, 0);
                canvas.rotate(-45F, getWidth() >> 1, getHeight() >> 1);
            } else {
                canvas.translate(getWidth() * HIDE_OFFSET, 0);
                canvas.rotate(45F, getWidth() >> 1, getHeight() >> 1);
            }
        }
        canvas.save();
        float centerX = getWidth() >> 1;
        float centerY = getHeight() >> 1;

        // While moving, only the bitmap is drawn; otherwise the white inner circle is translucent
        // over the grey disc, or opaque when no disc is drawn.
        if (mState != BallState.MOVING) {
            if (bDrawDarkBg) {
                mPaintBg.setColor(mBgColor);
                canvas.drawCircle(centerX, centerY, LogoBackgroundRadius, mPaintBg);
                mPaint.setColor(0x99FFFFFF);
            } else {
                mPaint.setColor(0xFFFFFFFF);
            }
            canvas.drawCircle(centerX, centerY, LogoWhiteRadius, mPaint);
        }
        canvas.restore();
        // The bitmap is drawn with the paint's alpha, so the 0x99 alpha left from the inner circle
        // must be reset first.
        mPaint.setColor(0xFFFFFFFF);
        // Centres the bitmap; integer halves can leave it one pixel off for odd sizes.
        int left = (int) (centerX - mBitmap.getWidth() / 2);
        int top = (int) (centerY - mBitmap.getHeight() / 2);
        canvas.drawBitmap(mBitmap, left, top, mPaint);
        canvas.restore();
        mCamera.restore();
    }

    private void setCurrentAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Consumes every event so that move and up events keep arriving after the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUP();
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Full opacity is restored, the start point is recorded in raw screen coordinates, and any
     * pending hide is cancelled.
     */
    private void handleActionDown(MotionEvent event) {
        setCurrentAlpha(1.0F);
        mTouchStartX = event.getRawX();
        mTouchStartY = event.getRawY();
        bDrag = false;
        removeTimerListener();
    }

    /**
     * Half-hidden balls cannot be dragged. Once past the threshold the start point moves to the
     * new position, so each later update needs another move of more than 20 px from the last
     * accepted point.
     */
    private void handleActionMove(MotionEvent event) {
        float moveX = event.getRawX();
        float moveY = event.getRawY();
        if (mState == BallState.HALF_VISIBLE) {
            return;
        }
        if (Math.abs(mTouchStartX - moveX) > MINI_MOVE_DISTANCE || Math.abs(mTouchStartY - moveY) > MINI_MOVE_DISTANCE) {
            bDrag = true;
            mState = BallState.MOVING;
            float changeX = moveX - mTouchStartX;
            float changeY = moveY - mTouchStartY;
            mTouchStartX = moveX;
            mTouchStartY = moveY;
            updateDeltaLocation(changeX, changeY);
        }
        // Scale from position, e.g. sWidth 1080 and x 270 give (540 − 270) / 540 = 0.5.
        int half = sWidth >> 1;
        float scale = (float) (half - Math.abs(mLayoutParams.x - half)) / half;
        setMoving(scale, false);
    }

    /**
     * Without a drag the touch is a tap; after a drag the ball slides to the nearest edge.
     */
    private void handleActionUP() {
        if (!bDrag) {
            if (this.mState == BallState.HALF_VISIBLE) {
                setStatus(BallState.VISIBLE);
            } else if (this.mState == BallState.VISIBLE) {
                if (clickListener != null) {
                    clickListener.click(mBallSide);
                }
            }
            return;
        }
        fastMoveScreenEdge();
    }

    /**
     * The side is decided from the position at release, and one animator is reused and not
     * restarted while it runs.
     */
    private void fastMoveScreenEdge() {
        mBallSide = targetScreenSide();
        if (attachSideAni == null) {
            createAttachAnim();
        }
        if (!attachSideAni.isRunning()) {
            attachSideAni.start();
        }
    }

    private void createAttachAnim() {
        // Animates 0 to 64 over one second, linearly; each frame moves the ball by the current
        // value, so the step grows as the slide goes on, e.g. about 32 px per frame halfway.
        attachSideAni = ValueAnimator.ofInt(64);
        attachSideAni.setInterpolator(mLinearInterpolator);
        attachSideAni.addUpdateListener(animation -> {
            mResetLocationValue = (int) animation.getAnimatedValue();
            checkBallPosition();
        });
        attachSideAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        attachSideAni.setDuration(1000);
    }

    /**
     * Slides until x reaches 0 or sWidth, then clamps the position so the whole view stays on
     * screen and marks the ball VISIBLE; e.g. with sWidth 1080, release at x 800 goes right until
     * x ≥ 1080, then x becomes 1080 minus the width.
     */
    private void checkBallPosition() {
        if (mLayoutParams.x <= 0 || mLayoutParams.x >= sWidth) {
            if (attachSideAni.isRunning()) {
                attachSideAni.cancel();
            }
            viewMoveRestrict();
            updateLocation(mLayoutParams.x, mLayoutParams.y);
            setStatus(BallState.VISIBLE);
        } else {
            if (mBallSide == BallSide.LEFT) {
                mLayoutParams.x = mLayoutParams.x - mResetLocationValue;
            } else {
                mLayoutParams.x = mLayoutParams.x + mResetLocationValue;
            }
            updateLocation(mLayoutParams.x, mLayoutParams.y);
            int half = sWidth >> 1;
            float scale = (float) (half - Math.abs(mLayoutParams.x - half)) / half;
            setMoving(scale, true);
        }
    }

    /**
     * A ball exactly at the middle goes left.
     */
    private BallSide targetScreenSide() {
        int half = sWidth >> 1;
        return half >= mLayoutParams.x ? BallSide.LEFT : BallSide.RIGHT;
    }

    /**
     * Relative move for dragging; the float deltas are truncated into the int fields, then clamped
     * before the window is updated.
     */
    private void updateDeltaLocation(float dx, float dy) {
        mLayoutParams.x += dx;
        mLayoutParams.y += dy;
        viewMoveRestrict();
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Absolute placement; unlike updateDeltaLocation it does not clamp.
     */
    private void updateLocation(float x, float y) {
        mLayoutParams.x = (int) x;
        mLayoutParams.y = (int) y;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Keeps the whole view on screen using its laid-out size; x and y are each held between 0 and
     * the screen size minus the view size.
     */
    private void viewMoveRestrict() {
        if (mLayoutParams.x > sWidth - getWidth()) {
            mLayoutParams.x = sWidth - getWidth();
        } else if (mLayoutParams.x <= 0) {
            mLayoutParams.x = 0;
        }
        if (mLayoutParams.y > sHeight - getHeight()) {
            mLayoutParams.y = sHeight - getHeight();
        } else if (mLayoutParams.y <= 0) {
            mLayoutParams.y = 0;
        }
    }

    public void dismiss() {
        // The timer and the edge snap are cancelled first so they do not act on a removed view.
        // Removal failures, such as a view not attached, are logged.
        handler.removeCallbacks(timer);
        if (attachSideAni != null) {
            attachSideAni.cancel();
        }
        try {
            mWindowManager.removeViewImmediate(this);
        } catch (Exception e) {
            ZyLog.showException("BallView#dismiss", e);
        }
    }

    public void show() {
        // The hide timer is posted before addView, so it is armed even when adding throws.
        addTimerListener();
        try {
            mWindowManager.addView(this, mLayoutParams);
            // A ball dismissed while moving snaps to its edge once shown again.
            if (mState == BallState.MOVING) {
                fastMoveScreenEdge();
            }
        } catch (Exception e) {
            ZyLog.showException("BallView#show", e);
        }
    }
}
