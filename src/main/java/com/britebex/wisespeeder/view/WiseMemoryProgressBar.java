/*
 * Shows a memory score as one of 20 frames cut from one horizontal strip bitmap, and can animate
 * from one score to another. startToIndexBySore sets the target frame and scores, then starts
 * ProgressBarThread. Every 60 ms the thread steps preScore, and every third tick it steps
 * currentIndex, posting a message to mHandler each time; the handler updates the linked
 * WiseMemoryBigButton's text and this view's background. currentIndex and preScore are shared
 * between the worker and the handler. After release frees the frames, later set calls rebuild
 * them.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.utils.ImageUtils;
import com.britebex.wisespeeder.utils.StringUtil;

public class WiseMemoryProgressBar extends ImageView {

    // 当前进度，从0开始计数
    private int currentIndex = 19;
    /**
     * Must be set through setBigButton before an animation runs, because handler cases 1 and 3 use
     * it.
     */
    private WiseMemoryBigButton bigButton;
    private Drawable[] progreses;
    // 需要到达的进度索引
    private int toIndex;
    // 目标评分与上一次的评分
    private float score, preScore;
    // 用于画Drawable的原始Bitmap
    private Bitmap originaBitmap;

    public WiseMemoryProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        initBitmaps();
        setBackgroundDrawable(progreses[currentIndex]);
    }

    private void initBitmaps() {
        if (originaBitmap == null) {
            originaBitmap = ImageUtils.readBitMap(getContext(), R.drawable.home_memory_progress_animation);
        }
        progreses = new Drawable[20];
        for (int i = 0; i < progreses.length; i++) {
            // Frame width is width / 20 in integer division; for example, a 2000 px strip gives
            // 100 px frames, with frame i starting at 100 * i.
            progreses[i] = new BitmapDrawable(Bitmap.createBitmap(originaBitmap, originaBitmap.getWidth() / 20 * i, 0,
                    originaBitmap.getWidth() / 20, originaBitmap.getHeight()));
        }
    }

    public void setImageByScore(float score) {
        int index = getIndexByScore(score);
        currentIndex = index;
        if (progreses == null) {
            initBitmaps();
        }
        setBackgroundDrawable(progreses[index]);
    }

    public void setImageByIndex(int index) {
        if (progreses == null) {
            initBitmaps();
        }
        setBackgroundDrawable(progreses[index]);
    }

    public void startProgress() {
        Thread t = new Thread(new ProgressBarThread());
        t.start();
    }

    public void startToIndexBySore(float preScore, float toScore) {
        toIndex = getIndexByScore(toScore);
        this.preScore = preScore;
        this.score = toScore;
        startProgress();
    }

    /**
     * Maps 0–10 in half-point steps to frames: 4.7 gives (int) 9.4 = 9, 9.9 gives 19, and any
     * score of 10 or more gives the last frame, 19.
     */
    private int getIndexByScore(float score) {
        int i = 0;
        if (score < 10) {
            i = (int) (score * 2);
        } else {
            if (progreses == null) {
                initBitmaps();
            }
            i = progreses.length - 1;
        }
        return i;
    }

    public void setBigButton(WiseMemoryBigButton bb) {
        bigButton = bb;
    }

    /**
     * 用Drawable显示图片的方式，一旦改变背景Drawable资源，图片的内存就无从得知了，所以这里需要做一下release方法。
     * 释放原始的原始Bitmap和各Drawable。
     */
    public void release() {
        // Only a bitmap that is not yet recycled is recycled and cleared; initBitmaps reloads it
        // when the field is null.
        if (originaBitmap != null) {
            if (!originaBitmap.isRecycled()) {
                originaBitmap.recycle();
                originaBitmap = null;
            }
        }
        if (progreses != null) {
            for (int i = 0; i < progreses.length; i++) {
                // Clearing the callbacks detaches the drawables from this view; the null array
                // makes the next set call rebuild every frame.
                progreses[i].setCallback(null);
                progreses[i] = null;
            }
            progreses = null;
        }
    }

    /**
     * Created during construction, so its messages run on the constructing thread's Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    bigButton.getMemoryScoreText().setText(StringUtil.getScoreStr(preScore));
                }
                break;
                case 2: {
                    setImageByIndex(currentIndex);
                }
                break;
                case 3: {
                    bigButton.setMemoryScore(StringUtil.getScoreStr(preScore));
                }
                break;
                default:
                    break;
            }
        }
    };

    class ProgressBarThread implements Runnable {

        @Override
        public void run() {
            int i = 1;
            float tmpScore = 0;
            if (currentIndex < toIndex) {
                // Spreads the score change over three ticks per frame; from frame 4 to 15 with
                // preScore 2 and target 7.5, there are 33 ticks of 5.5 / 33 ≈ 0.167 each, about 2
                // s in all.
                tmpScore = (score - preScore) / ((toIndex - currentIndex) * 3);
                while (currentIndex < toIndex) {
                    try {
                        preScore = preScore + tmpScore;
                        mHandler.sendEmptyMessage(1);
                        // The frame moves on ticks 3, 6, 9 and so on, so the loop ends on the tick
                        // that reaches toIndex.
                        if (i % 3 == 0) {
                            currentIndex++;
                            mHandler.sendEmptyMessage(2);
                        }
                        i++;
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentIndex > toIndex) {
                // Same stepping in the downward direction; tmpScore is negative when the target
                // score is lower.
                tmpScore = (score - preScore) / ((currentIndex - toIndex) * 3);
                while (currentIndex > toIndex) {
                    try {
                        preScore = preScore + tmpScore;
                        mHandler.sendEmptyMessage(1);
                        if (i % 3 == 0) {
                            currentIndex--;
                            mHandler.sendEmptyMessage(2);
                        }
                        i++;
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Snaps to the exact target to drop float drift; this step and message 3 also run when
            // the index did not change.
            preScore = score;
            mHandler.sendEmptyMessage(3);
        }

    }
}
