/*
 * Keeps a rolling window of the last 120 frame deltas and turns a raw delta into a speed-scaled
 * multiple of their mean. addSample writes into the ring buffer and marks the average stale.
 * scaleDelta recomputes the average lazily through updateAverage before dividing, so samples added
 * since the last call are always counted.
 */
package game;

import app.dialog.GameConfig;

import com.badlogic.gdx.Gdx;

import java.util.Arrays;

public class FrameTimeAverager {
    private static int SAMPLE_COUNT = 120;
    private float average;
    private int count;
    // true while the average matches the stored samples
    private boolean dirty;
    private int index;
    private float[] samples = new float[SAMPLE_COUNT];

    public FrameTimeAverager() {
        reset();
    }

    // Scales the delta by the configured game speed
    public float adjustForDelay(float delta) {
        // Values 1 to 5 run from doubling delta down to halving it. Any other value logs an error,
        // asks the application to exit and still returns delta unchanged.
        switch (GameConfig.colorIndex) {
            case 1:
                return delta * 2.0f;
            case 2:
                return delta * 1.5f;
            case 3:
                return delta;
            case 4:
                return delta / 1.5f;
            case 5:
                return delta / 2.0f;
            default:
                Gdx.app.error("ajustaTemps", "GlobalData.delayBase invàlid : " + GameConfig.colorIndex);
                Gdx.app.exit();
                return delta;
        }
    }

    public void updateAverage() {
        // The sum is rebuilt only when samples changed since the last average. With count 0 the
        // sum stays 0 and the division is skipped, so the fallback below applies.
        if (!this.dirty) {
            this.average = 0.0f;
            for (int i = 0; i < this.count; i++) {
                this.average += this.samples[i];
            }
            int i2 = this.count;
            if (i2 != 0) {
                this.average /= i2;
            }
            // fall back to one frame at 60 fps
            if (this.average == 0.0f) {
                this.average = 0.016666668f;
            }
            this.dirty = true;
        }
    }

    public float scaleDelta(float delta) {
        updateAverage();
        // For example, with delayBase 3, delta 0.02 and an average of 0.016, the result is 1.25,
        // the frame's length in average frames.
        return adjustForDelay(delta) / this.average;
    }

    public float getAverage() {
        return this.average;
    }

    public float getDelta() {
        return getAverage();
    }

    public void tick() {
        updateAverage();
    }

    public void update(float delta) {
        addSample(delta);
    }

    public void reset() {
        Arrays.fill(this.samples, 0.0f);
        this.count = 0;
        this.index = 0;
        this.dirty = false;
        this.average = 0.016666668f;
    }

    public void addSample(float delta) {
        float[] fArr = this.samples;
        int i = this.index;
        fArr[i] = delta;
        int i2 = this.count;
        int i3 = SAMPLE_COUNT;
        // count grows to 120 and then stays there, while index wraps to 0, so the 121st sample
        // overwrites the oldest one.
        if (i2 < i3) {
            this.count = i2 + 1;
        }
        this.index = i + 1;
        if (this.index == i3) {
            this.index = 0;
        }
        this.dirty = false;
    }
}
