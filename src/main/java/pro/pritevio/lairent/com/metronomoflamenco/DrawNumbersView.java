/*
 * Draws a round clock face of beat labels with a hand pointing at the current beat, laid out and
 * coloured from a JSONClasses.Palos description. setClockStyle copies its colours and rebuilds the
 * paints, and setAccents stores the description and marks which beats are accented. onDraw draws
 * nothing until readyToDrawNumbers has been called, and both drawing steps return early while no
 * description is stored. The public mSelectedNumber, set from outside, drives both the hand angle
 * and the highlighted number. mLastAccentedNumber carries that highlight from one redraw to the
 * next.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

/**
 * Dibuja el reloj del pritevio flamenco
 */

public class DrawNumbersView extends View {
    Paint mTextPaint;
    Paint mSelectTextPaint;
    Paint mAgujaPaint;
    Paint mCirculoPaint;
    Paint mHighLightedCircle;
    private boolean mDrawNumbersReady = false;

    /* Stylo de los numeros */
    float mTextSize;
    float mTextHeightCorrection;
    float mTextSelectedHeightCorrection;
    /**
     * Both drawing methods use this value as width and height, so they draw in a square of this
     * size whatever the view measures; setWidth replaces it.
     */
    int mWidthSetted = MainActivity.mScreenWidth - MainActivity.mMargin * 2;
    /**
     * The face radius is this share of the width, e.g. width 1000 gives radius 290.
     */
    static final double RADIUS_FACTOR = 0.29;
    public int mSelectedNumber = 0;
    String mNumbersColor = "#7f000000";
    String mHightLightedNumberColor = "#000000";
    String mAgujaColor = "#000000";
    String mCenterCircleColor = "#ff0000";
    public boolean mDrawHighLightingCircle = false;
    private double mRadius;
    /**
     * Each "x" marks an accented beat; setAccents replaces this array when the description lists
     * accents.
     */
    private String[] mAccents = {"x","o","o","x","o","o","o","x","x","o","x","o"};
    /**
     * Holds -1 when no number is highlighted; it is kept between onDraw calls.
     */
    private int mLastAccentedNumber = -1;
    JSONClasses.Palos mAudio;

    public DrawNumbersView(Context context) {
        super(context);
        initPaint();
        initStyle();
        mRadius =  RADIUS_FACTOR * mWidthSetted;
    }

    public DrawNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initStyle();
        mRadius =  RADIUS_FACTOR * mWidthSetted;
    }

    public DrawNumbersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        initPaint();
        initStyle();
        mRadius =  RADIUS_FACTOR * mWidthSetted;
    }

    public void readyToDrawNumbers()
    {
        mDrawNumbersReady = true;
    }

    public void setWidth(int width)
    {
        mWidthSetted = width;
        // The radius is recomputed so it follows the new width.
        mRadius =  RADIUS_FACTOR * mWidthSetted;
    }

    private void initPaint()
    {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAgujaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirculoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighLightedCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

        // filter bitmaps
        mTextPaint.setFilterBitmap(true);
        mSelectTextPaint.setFilterBitmap(true);
        mAgujaPaint.setFilterBitmap(true);
        mCirculoPaint.setFilterBitmap(true);
        mHighLightedCircle.setFilterBitmap(true);


    }

    /**
     * The colour strings are read here, so calling it again after setClockStyle applies the new
     * colours.
     */
    private void initStyle()
    {
        float shadowSize = MainActivity.mShadowSize;

        mTextPaint.setColor(Color.parseColor(mNumbersColor));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextSize = getResources().getDimension(R.dimen.numbers_text_size);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Ascent is negative, so this is minus half the glyph height; e.g. ascent -30 and descent
        // 10 give -10, and subtracting it moves the baseline down 10 to centre the text on its
        // point.
        mTextHeightCorrection = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        mTextPaint.setShadowLayer(shadowSize, shadowSize,shadowSize,0xff444444 );

        mSelectTextPaint.setColor(Color.parseColor(mHightLightedNumberColor));
        mSelectTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectTextPaint.setTextSize(getResources().getDimension(R.dimen.numbers_selected_text_size));
        mSelectTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextSelectedHeightCorrection = (mSelectTextPaint.descent() + mSelectTextPaint.ascent()) / 2f;
        mSelectTextPaint.setShadowLayer(shadowSize,shadowSize,shadowSize, Color.YELLOW );

        mTextPaint.setDither(true);
        mSelectTextPaint.setDither(true);

        mAgujaPaint.setDither(true);
        mAgujaPaint.setStrokeCap(Paint.Cap.ROUND);
        mAgujaPaint.setColor(Color.parseColor(mAgujaColor));
        mAgujaPaint.setStyle(Paint.Style.STROKE);

        mCirculoPaint.setDither(true);

        mHighLightedCircle.setDither(true);
        mHighLightedCircle.setStyle(Paint.Style.FILL);
        // Prefixes alpha 7f to the hex digits after '#', so it expects a six-digit "#RRGGBB"
        // value.
        mHighLightedCircle.setColor(Color.parseColor("#7f" + mHightLightedNumberColor.substring(1)));
    }

    public void setClockStyle(JSONClasses.Palos audio)
    {
        mNumbersColor = audio.clockFace.numbersColor;
        mHightLightedNumberColor = audio.clockFace.hightLightedNumberColor;
        mAgujaColor = audio.clockFace.clockHandColor;
        mCenterCircleColor = audio.clockFace.centerCircleColor;
        initStyle();
    }

    public void drawAguja(Canvas canvas)
    {
        if(mAudio == null)
            return;
        int width = mWidthSetted;
        int height = mWidthSetted;

        // The hand reaches 0.75 of the radius forward and 0.20 behind the centre.
        int agujaLargura = (int) (mRadius  * 0.75);
        int agujaCortura = (int) (mRadius * 0.20);
        int tiempos = mAudio.clockFace.clockNumbers.length;

        double initTitaPos = mAudio.clockFace.initialClockHandAngle;
        double alpha = mAudio.clockFace.numbersDeltaAngle / 180.0 * Math.PI;

        // Subtracting PI/2 makes beat 0 point up, and the initial offset is added as radians; e.g.
        // 12 numbers, 30 degrees, beat 3 and offset 0 give 3*PI/6 - PI/2 = 0, pointing right.
        double tita = mSelectedNumber%tiempos * alpha - Math.PI/2  + (float) initTitaPos;
        float cx = width / 2 + 1;
        float cy = height / 2 + 1;
        float x1 = cx - agujaCortura * (float)Math.cos(tita);
        float y1 = cy - agujaCortura * (float)Math.sin(tita);
        float x2 = cx + agujaLargura * (float)Math.cos(tita);
        float y2 = cy + agujaLargura * (float)Math.sin(tita);
        // Scales the stroke with size: 4 px at width 320, or 12.5 px at width 1000.
        float strokeWidth = 4 * (height / 320f);
        mAgujaPaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(x1, y1, x2,y2, mAgujaPaint);

        // The centre dot, at 2% of the width, is filled first and then outlined in black.
        mCirculoPaint.setStyle(Paint.Style.FILL);
        mCirculoPaint.setColor(Color.parseColor(mCenterCircleColor));
        canvas.drawCircle(cx, cy, height * 0.02f, mCirculoPaint);
        mCirculoPaint.setStyle(Paint.Style.STROKE);
        mCirculoPaint.setColor(Color.BLACK);
        mCirculoPaint.setStrokeWidth(1f);
        canvas.drawCircle(cx, cy, height * 0.02f, mCirculoPaint);
    }

    public void setAccents(JSONClasses.Palos audio)
    {
        mAudio = audio;
        if(mAudio == null)
            return;
        Integer[] accentsOfPalo = audio.clockFace.clockAccents;
        // With no accents in the description, the previous array stays in use.
        if(accentsOfPalo == null)
            return;

        // Sized to the number count; unmarked entries stay null, which drawNumbers treats as
        // unaccented.
        mAccents = new String[audio.clockFace.clockNumbers.length];
        for(int i = 0;i < accentsOfPalo.length;i++)
        {
            // Indexes at or past the number count are skipped.
            if(accentsOfPalo[i] < mAccents.length)
            {
                mAccents[accentsOfPalo[i]] = "x";
            }
        }
    }

    public void drawNumbers(Canvas canvas)
    {
        if(mAudio == null)
            return;
        int width = mWidthSetted;
        int height = mWidthSetted;

        int cx = width / 2;
        int cy = height / 2;
        // The labels sit on a circle at this share of the face radius.
        int radioNumbers = (int) (mRadius * mAudio.clockFace.numbersRadioFactor);
        double initTitaPos = mAudio.clockFace.initialNumbersAngle;
        // The first label sits at the top, shifted by the description's offset; each next one
        // moves alpha further clockwise, since screen y grows downward.
        double tita = - (float) Math.PI / 2 + initTitaPos;
        double alpha = mAudio.clockFace.numbersDeltaAngle / 180.0 * Math.PI;
        String[] numbersFlamenco = mAudio.clockFace.clockNumbers;
        // Unlike the hand, the highlight adds initialClockHandPos to the beat before wrapping;
        // e.g. 12 numbers, beat 10 and offset 3 give index 1.
        int tiempoFuerta = (mSelectedNumber + mAudio.clockFace.initialClockHandPos) % mAudio.clockFace.clockNumbers.length;
        // On an accented beat, the previous highlight is cleared so that only this beat is marked.
        // On an unaccented beat, the last accented number stays highlighted. A kept accents array
        // shorter than the number count repeats round the face.
        if(mAccents[tiempoFuerta % mAccents.length] != null && mAccents[tiempoFuerta % mAccents.length].equals("x"))
            mLastAccentedNumber = -1;
        // The highlight circle is slightly smaller than the label text size.
        float circleRadius =  mTextSize * 0.85f;
        for(int i = 0; i < mAudio.clockFace.clockNumbers.length;i++)
        {
            // The highlight is recorded only when the loop reaches the accented beat's own index.
            if(tiempoFuerta == i && mAccents[tiempoFuerta % mAccents.length] != null && mAccents[tiempoFuerta % mAccents.length].equals("x")) // No hay remate
            {
                mLastAccentedNumber = i;
            }

            if(mLastAccentedNumber == i)
            {
                // With the circle enabled, the label keeps its normal paint over a translucent
                // disc; otherwise it uses the larger selected paint.
                if(mDrawHighLightingCircle)
                {
                    canvas.drawCircle((float) (cx + radioNumbers * Math.cos(tita)), (float) (cy + radioNumbers * Math.sin(tita)), circleRadius, mHighLightedCircle);
                    canvas.drawText(numbersFlamenco[i], (float) (cx + radioNumbers * Math.cos(tita)), (float) (cy + radioNumbers * Math.sin(tita) - mTextHeightCorrection), mTextPaint);
                }
                else {
                    canvas.drawText(numbersFlamenco[i], (float) (cx + radioNumbers * Math.cos(tita)), (float) (cy + radioNumbers * Math.sin(tita) - mTextSelectedHeightCorrection), mSelectTextPaint);
                }

            }
            else
                canvas.drawText(numbersFlamenco[i], (float) (cx + radioNumbers * Math.cos(tita)), (float) (cy + radioNumbers * Math.sin(tita) - mTextHeightCorrection), mTextPaint);
            // Steps to the next label's angle.
            tita += alpha;
        }


    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Skipped until readyToDrawNumbers has been called.
        if(!mDrawNumbersReady)
            return;
        // The numbers go first so the hand and centre dot are painted over them.
        drawNumbers(canvas);
        drawAguja(canvas);
    }


}
