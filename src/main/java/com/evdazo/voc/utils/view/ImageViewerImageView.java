/*
 * Shows a drawable through an image matrix that starts fitted and centred, and lets the user drag
 * or pinch it inside a pager page. initValues computes the fit and the zoom limits; onTouch edits
 * the working matrix from a copy saved at the gesture start and hands the gesture to the owning
 * ImageViewer when the image is unzoomed or an edge comes into view. On release or cancel,
 * handleTouchResult clamps the scale and shifts the image so each axis is centred or filled.
 * setImageViewer must be called before touches arrive, since onTouch uses it at every ACTION_DOWN.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewerImageView extends ImageView implements View.OnTouchListener {
    /**
     * Zoom limits as multiples of the fit scale.
     */
    private final float MIN_SCALE_RATE = 1f;
    private final float MAX_SCALE_RATE = 5f;

    private int mImageWidth;
    private int mImageHeight;
    private Matrix mMatrix;
    /**
     * Matrix at the start of the current drag or pinch; each move or zoom is applied to a fresh
     * copy of it.
     */
    private Matrix mSavedMatrix = new Matrix();
    private float mMaxScale;
    private float mMinScale;
    /**
     * Scale that fits the whole image in the view; a drag at or below it goes to the pager.
     */
    private float mDstScale;
    // 表示当前拖动手势的处理目标是否已确定
    private boolean mKnowTouchTarget;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set once a pinch finger lifts, so further moves neither drag nor zoom until the gesture
     * ends.
     */
    private static final int ZOOM_DONE = 3;
    private int mTouchMode = NONE;

    private PointF mFirstTouchPoint = new PointF();
    private PointF mMiddleTouchPoint = new PointF();
    /**
     * Finger distance when the pinch began; the zoom factor is the current distance divided by
     * this.
     */
    private float mPrimeFingerDistance = 1;


    private ImageViewer mImageViewer;

    public ImageViewerImageView(Context context) {
        super(context);
        init(context);
    }

    public ImageViewerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
    }

    /**
     * 适配图片到当前可见（必须在获得当前view大小后才可调用）
     */
    public void initValues() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0
                || drawable.getIntrinsicHeight() == 0) {
            mImageWidth = 0;
            mImageHeight = 0;
            mMatrix = null;
            mMaxScale = 1;
            mMinScale = 1;
        } else {
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();
            mMatrix = new Matrix();
            // Example: view 1080x1920 and image 2000x1000 give sW 0.54 and sH 1.92, so the fit is
            // 0.54, the limits are 0.54 and 2.7, and the 1080x540 result is moved down 690 to
            // centre it. Before layout the view size is 0, and so is the scale, until
            // onSizeChanged recomputes it.
            float sW = (float) viewWidth / mImageWidth;
            float sH = (float) viewHeight / mImageHeight;
            mDstScale = Math.min(sW, sH);
            mMinScale = mDstScale * MIN_SCALE_RATE;
            mMaxScale = mDstScale * MAX_SCALE_RATE;
            mMatrix.postScale(mDstScale, mDstScale);
            float dstWidth = mImageWidth * mDstScale, dstHeight = mImageHeight * mDstScale;
            mMatrix.postTranslate((viewWidth - dstWidth) / 2f, (viewHeight - dstHeight) / 2f);
        }
        mTouchMode = NONE;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initValues();
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            initValues();
            setImageMatrix(mMatrix);
        }
    }

    /**
     * True while the image covers both side edges. Example: width 1080 and mapped left 20 give
     * false, so onTouch passes the drag to the pager.
     */
    private boolean isTouchInvalide() {
        float imageWidth = mImageWidth;
        float imageHeight = mImageHeight;
        RectF m = new RectF(0, 0, imageWidth, imageHeight);
        mMatrix.mapRect(m);
        return !(m.left > 0) && !(m.right < getWidth());
    }

    private void handleTouchResult() {
        float imageWidth = mImageWidth;
        float imageHeight = mImageHeight;
        // 对图片大小进行限定
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        float[] p = new float[9];
        // p[0] is the x scale, and p[2] and p[5] are the x and y translation.
        mMatrix.getValues(p);
        // setScale replaces the whole matrix and drops the translation; the shift below positions
        // the image again. Above the maximum the scale is pulled back around the zoom point.
        if (p[0] < mMinScale) {
            mMatrix.setScale(mMinScale, mMinScale, p[2] + rect.width() / 2f, p[5] + rect.height()
                    / 2f);
        } else if (p[0] > mMaxScale) {
            mMatrix.postScale(mMaxScale / p[0], mMaxScale / p[0], mMiddleTouchPoint.x,
                    mMiddleTouchPoint.y);
        }

        // Remaps with the corrected matrix to get the on-screen bounds.
        rect = new RectF(0, 0, imageWidth, imageHeight);
        mMatrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        // Per axis, a smaller image is centred; otherwise a gap at the top or left is closed
        // first, then one at the bottom or right. Example: view height 1920, mapped top 100 and
        // height 2700 give deltaY -100.
        float deltaX = 0, deltaY = 0;
        int viewHeight = getHeight();
        if (height < viewHeight) { // 图片高度小于可视化区域高度
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getWidth();
        if (width < viewWidth) { // 图片宽度小于可视化区域宽度
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        mMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(mMatrix);
    }

    /**
     * Midpoint of the first two pointers, used as the pinch pivot.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    public ImageViewer getImageViewer() {
        return mImageViewer;
    }

    public void setImageViewer(ImageViewer imageViewer) {
        this.mImageViewer = imageViewer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture gives the touch back to this view and keeps the current matrix as
                // the base.
                mSavedMatrix.set(mMatrix);
                mFirstTouchPoint.x = event.getX();
                mFirstTouchPoint.y = event.getY();
                mTouchMode = DRAG;
                mImageViewer.setIntercept(false);
                mKnowTouchTarget = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mPrimeFingerDistance = spacing(event);
                // Fingers closer than 10 px do not start a zoom, which keeps the ratio in
                // ACTION_MOVE from dividing by a tiny distance.
                if (spacing(event) > 10f) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mMiddleTouchPoint, event);
                    mTouchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchMode != ZOOM) {
                    float xDiff = event.getX() - mFirstTouchPoint.x;
                    float yDiff = event.getY() - mFirstTouchPoint.y;
                    float move = FloatMath.sqrt(xDiff * xDiff + yDiff * yDiff);
                }
                // Release and cancel both snap the image back into its limits, including the
                // cancel this view gets when the pager takes over.
                mTouchMode = NONE;
                mKnowTouchTarget = false;
                handleTouchResult();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    // Translation is the total offset from the touch start applied to the saved
                    // matrix, not a per-event step.
                    mMatrix.set(mSavedMatrix);
                    float dx = event.getX() - mFirstTouchPoint.x;
                    float dy = event.getY() - mFirstTouchPoint.y;
                    if (!mKnowTouchTarget) {
                        // The first move beyond 10 px picks the target: an unzoomed image lets the
                        // pager page.
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            mKnowTouchTarget = true;
                            float[] values = new float[9];
                            mMatrix.getValues(values);
                            if (values[Matrix.MSCALE_X] <= mDstScale) {
                                // 当处于没有放大或者缩小的主动状态时(未缩放)，将touch传给外层的viewpager
                                mImageViewer.setIntercept(true);
                                mTouchMode = NONE;
                                break;
                            }
                        }
                    }
                    if (mKnowTouchTarget) {
                        mMatrix.postTranslate(dx, dy);
                        setImageMatrix(mMatrix);
                        // 判断当前手势是否应该交由外层viewpager处理
                        if (!isTouchInvalide()) {
                            mTouchMode = NONE;
                            mImageViewer.setIntercept(true);
                            break;
                        }
                    }
                } else if (mTouchMode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        mMatrix.set(mSavedMatrix);
                        // Example: fingers 200 px apart at the start and 400 px now scale the
                        // saved matrix by 2 about the first midpoint; the zoom limits apply only
                        // at release.
                        float tScale = (newDist / mPrimeFingerDistance);
                        mMatrix.postScale(tScale, tScale, mMiddleTouchPoint.x, mMiddleTouchPoint.y);
                    }
                    setImageMatrix(mMatrix);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = ZOOM_DONE;
                break;

            default:
                break;
        }
        // Always consumes the event so this view keeps receiving the whole gesture.
        return true;
    }

}
