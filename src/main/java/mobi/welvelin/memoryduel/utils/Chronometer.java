/*
 * Countdown text view that shows the whole seconds left. The time left is derived from
 * elapsedRealtime since start, minus an accumulated penalty, subtracted from a limit, and is
 * published to GameManager on every update. A Handler loop redraws and dispatches ticks only while
 * the view is both started and visible in its window. Penalty total, last-match time, current
 * seconds and the penalty listener are static, so all instances share them.
 */
package mobi.welvelin.memoryduel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.text.DecimalFormat;

import mobi.welvelin.memoryduel.Consts;

public class Chronometer extends TextView {
    private static final String TAG = "Chronometer";
    private long mBase;
    private boolean mVisible;
    private boolean mStarted;
    private boolean mRunning;
    public OnChronometerTickListener mOnChronometerTickListener;
    /**
     * Static, so the last listener set by any instance receives every penalty.
     */
    private static OnChronometerTimePenaltyListener mOnChronometerTimePenaltyListener;
    /**
     * Starts at -1000, so the first setLastMatch reports elapsedRealtime plus 1000: at 5000 ms
     * since boot it reports 6000.
     */
    private static long lastMatch = -1000;
    /**
     * Static and never reset by start; only reset clears it.
     */
    private static long timePenalty = 0;
    private long timePenaltyLastTime;
    private long timeLeft = 0;
    /**
     * Written by updateText and read by dispatchChronometerTick to detect a change of second.
     */
    private static int seconds;
    /**
     * -1 means no baseline yet, so the first tick after a reset fires no seconds tick.
     */
    private int previousSeconds = -1;
    private long currentTimeLimit = Consts.TIME_LIMIT;

    private static final int TICK_WHAT = 2;

    public Chronometer (Context context) {
        this(context, null, 0);
    }

    public Chronometer (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chronometer (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(long currentTimeLimit) {
    	this.currentTimeLimit = currentTimeLimit;
        // The base is now, so the first text shows the full limit.
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    private void setBase(long base) {
        mBase = base;
        dispatchChronometerTick();
        // setBase dispatches a tick with the seconds from the last update before the text is
        // recomputed.
        updateText(SystemClock.elapsedRealtime());
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    public void setOnChronometertimePenaltyListener(OnChronometerTimePenaltyListener listener){
    	mOnChronometerTimePenaltyListener = listener;
    }
    
    public void start(long currentTimeLimit) {
        Log.d(TAG, "starting Chronometer");
    	init(currentTimeLimit);
        mStarted = true;
        updateRunning();
    }

    public void reset() {
        setBase(SystemClock.elapsedRealtime());
        // The penalty and second baseline are cleared after setBase, so the tick fired inside
        // setBase still sees the old values.
        timePenalty = 0;
        previousSeconds = -1;
    }

    public void stop() {
        mStarted = false;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    private synchronized void updateText(long now) {
        // Worked case: limit 60000, penalty 500 and 10200 ms elapsed give 49300, which shows "49".
        timeLeft = currentTimeLimit - timePenalty - (now - mBase);
        if(timeLeft <= 0){
        	timeLeft = 0;
        }
        
        // The clamped value is published before the modulo steps below change it for display.
        GameManager.setGameTimeLeft(timeLeft);
        
    	DecimalFormat df = new DecimalFormat("00");
    	
    	timeLeft %= 3600000;
    	// The display wraps each minute: 90000 ms left reduces to 30000 and shows "30".
    	timeLeft %= 60000;
    	
    	seconds = (int)(timeLeft/1000);
    	timeLeft %= 1000;
    	//Right now not showing miliseconds in the HUD
    	
        setText(df.format(seconds));
        
        
    }

    private void updateRunning() {
        boolean running = mVisible && mStarted;
        // Acts only on a change, so repeated calls with the same state neither start a second loop
        // nor remove messages again.
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                // The first loop message comes after 100 ms; each later one is sent again 1 ms
                // after handling.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 100);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // A message handled after stopping does nothing and sends no more.
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1);
            }
        }
    };

    public static interface OnChronometerTickListener {
        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(Chronometer chronometer);
        void onChronometerSecondsTick(int seconds);
    }
    
    public static interface OnChronometerTimePenaltyListener{
    	void onChronometerTimePenalty(long timePenalty, long penaltyStartedAt);
    }

    private void dispatchChronometerTick() {
        // With no tick listener, previousSeconds is not updated either.
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
            //Dispatch each second ticked.
            if(previousSeconds == -1){
            	previousSeconds = seconds;
            } else if(previousSeconds != seconds){
            	previousSeconds = seconds;
            	mOnChronometerTickListener.onChronometerSecondsTick(previousSeconds);
            }
        }
        
    }
    
    public void setTimePenalty(int penaltyFactor){
    	// Each factor unit takes 250 ms off the time left: a factor of 2 adds 500 to the total.
    	timePenalty += penaltyFactor * 250;
    	if(mOnChronometerTimePenaltyListener != null){
    		// Sends the running total, not the increment, with whatever time was last stored
    		// through setTimePenaltyLastTime.
    		mOnChronometerTimePenaltyListener.onChronometerTimePenalty(timePenalty, timePenaltyLastTime);
    	}
    }
    
    public void setTimePenaltyLastTime(long time){
    	timePenaltyLastTime = time;
    }
    
    public long getTimePenaltyLastTime(){
    	return timePenaltyLastTime; 
    }
    
    public void setLastMatch(){
    	long currentMatch = SystemClock.elapsedRealtime();
    	// Milliseconds since the previous call, capped at Integer.MAX_VALUE and narrowed to int.
    	GameManager.setTimeBetweenMatches((int) Math.min(currentMatch - lastMatch, Integer.MAX_VALUE));
    	lastMatch = currentMatch;    	
    }

}
