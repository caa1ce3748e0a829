/*
 * Mirrors a weighing meter's calibration data on the settings screens and sends edited calibration
 * values back through the activity's service messages. Each poll reads values at fixed offsets of
 * the activity's meter data array. It writes a view only when that value differs from the cached
 * copy, so text a user is editing stays put until the meter value changes. Applying reads the
 * EditTexts on a background AsyncTask and joins them into comma-separated messages. For pin
 * systems it also keeps a frame angle edit mode alive with a 30 s repeating message, and runs a
 * thread that steps the meter through every frame angle to fill a table. A learn zero or learn
 * span run follows the meter's load state byte and then a chain of timer steps that process, store
 * and exit.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Holds no meter data of its own: every read goes through settingsActivity.getMeterData(), and
 * every view write goes through the activity's views or its update helpers.
 */
public class Calibration {
    /**
     * Start of two values three bytes apart: incline span cal up at 9 and down at 12. They end
     * just before the correction buffer at 15.
     */
    private final int SPAN_COR_BUF_ADDRESS = 9;
    /**
     * Start of four correction values spaced by three: zero up 15, zero down 18, span up 21, span
     * down 24. The two span values are stored in thousandths.
     */
    private final int CAL_COR_BUFF_ADDRESS = 15;
    /**
     * Offset of the meter's currently selected frame angle, read both by polling and by the
     * all-angles thread.
     */
    private final int FRAME_ANG_SEL_ADDRESS = 39;
    private static final int SMPL_DEV_UP_ADDRESS = 169;
    private static final int SMPL_DEV_DN_ADDRESS = 202;
    /**
     * Single byte read with getMeterDataByteIntValue, not a three-byte value; its changes drive
     * the learn zero and learn span instructions.
     */
    private static final int LOAD_STATE_ADDRESS = 89;
    /**
     * Step ids for displayLearnZeroInstructionTask; its run method compares against the same
     * numbers written as literals (1, 3, 4, 5, 6), so a value changed here must also be changed
     * there.
     */
    private final int STORING_ZERO_CURVE_INSTRUCTION_ID = 1;
    private final int PROCESSING_CURVE_DATA_INSTRUCTION_ID = 3;
    private final int STORING_SPAN_CURVE_INSTRUCTION_ID = 4;
    private final int LEARN_ZERO_SUCCESSFUL_INSTRUCTION_ID = 5;
    private final int LEARN_SPAN_SUCCESSFUL_INSTRUCTION_ID = 6;
    private final int EXIT_LEARN_INSTRUCTION_ID = 7;

    /**
     * Container block: container n has zero up at 368 + 12*(n-1), zero down +3, span up +6 and
     * span down +9. Container 5 starts at 416, so the span down of container 5 is at 425.
     */
    private static final int CONT_SPAN_COR_UP_1_ADDRESS = 374;
    private static final int CONT_SPAN_COR_DN_1_ADDRESS = 377;
    private static final int CONT_ZERO_COR_UP_1_ADDRESS = 368;
    private static final int CONT_ZERO_COR_DN_1_ADDRESS = 371;

    private static final int CONT_SPAN_COR_UP_2_ADDRESS = 386;
    private static final int CONT_SPAN_COR_DN_2_ADDRESS = 389;
    private static final int CONT_ZERO_COR_UP_2_ADDRESS = 380;
    private static final int CONT_ZERO_COR_DN_2_ADDRESS = 383;

    private static final int CONT_SPAN_COR_UP_3_ADDRESS = 398;
    private static final int CONT_SPAN_COR_DN_3_ADDRESS = 401;
    private static final int CONT_ZERO_COR_UP_3_ADDRESS = 392;
    private static final int CONT_ZERO_COR_DN_3_ADDRESS = 395;

    private static final int CONT_SPAN_COR_UP_4_ADDRESS = 410;
    private static final int CONT_SPAN_COR_DN_4_ADDRESS = 413;
    private static final int CONT_ZERO_COR_UP_4_ADDRESS = 404;
    private static final int CONT_ZERO_COR_DN_4_ADDRESS = 407;

    private static final int CONT_SPAN_COR_UP_5_ADDRESS = 422;
    private static final int CONT_SPAN_COR_DN_5_ADDRESS = 425;
    private static final int CONT_ZERO_COR_UP_5_ADDRESS = 416;
    private static final int CONT_ZERO_COR_DN_5_ADDRESS = 419;

    /**
     * Four set points spaced by three (356, 359, 362, 365), directly before the container 1 zero
     * up at 368.
     */
    private static final int CONT_SETPOINT_1_ADDRESS = 356;
    private static final int CONT_SETPOINT_2_ADDRESS = 359;
    private static final int CONT_SETPOINT_3_ADDRESS = 362;
    private static final int CONT_SETPOINT_4_ADDRESS = 365;

    /**
     * Read-only totals at 428 to 437, after the last container value at 425; the selected
     * container number sits before the set points at 353.
     */
    private static final int CONT_LAST_GROSS_ADDRESS = 428;
    private static final int CONT_LAST_GROSS_C_ADDRESS = 431;
    private static final int CONT_LAST_TARE_ADDRESS = 434;
    private static final int CONT_LAST_TARE_C_ADDRESS = 437;
    private static final int CONT_SELECT_ADDRESS = 353;

    /**
     * Last values written to the views. Starting at Integer.MIN_VALUE makes the first poll write
     * every field unless a reading equals that value.
     */
    private int currentZeroCalUp = Integer.MIN_VALUE;
    private int currentZeroCalDn = Integer.MIN_VALUE;
    private int currentSpanCalUp = Integer.MIN_VALUE;
    private int currentSpanCalDn = Integer.MIN_VALUE;
    private int currentSmplDevUp = Integer.MIN_VALUE;
    private int currentSmplDevDn = Integer.MIN_VALUE;
    private int currentFrameAngle = Integer.MIN_VALUE;
    private int currentZeroCorUp = Integer.MIN_VALUE;
    private int currentZeroCorDn = Integer.MIN_VALUE;
    //NEED THESE TO BE DOUBLES BC NOT FLOATS OR INTS
    private double currentSpanCorUp = Integer.MIN_VALUE;
    private double currentSpanCorDn = Integer.MIN_VALUE;
    private int currentSpanCalUpIncline = Integer.MIN_VALUE;
    private int currentSpanCalDnIncline = Integer.MIN_VALUE;
    /**
     * Arm and fork angles in degrees, cached as doubles because the raw tenths are divided by 10.0
     * before comparing.
     */
    private double currentCalibrationArmAngle = Integer.MIN_VALUE;
    private double currentCalibrationForkAngle = Integer.MIN_VALUE;
    /**
     * Reset to Integer.MIN_VALUE by resetLearnZeroValues and hideLearnZeroProcessingTask, so the
     * next poll treats the current load state as new and handles it again.
     */
    private int currentLoadState = Integer.MIN_VALUE;

    /**
     * Caches for the container correction view, filled only while containerCorrection is true.
     */
    private int currentContZeroCorUp1 = Integer.MIN_VALUE;
    private int currentContZeroCorDn1 = Integer.MIN_VALUE;
    private int currentContSpanCorUp1 = Integer.MIN_VALUE;
    private int currentContSpanCorDn1 = Integer.MIN_VALUE;

    private int currentContZeroCorUp2 = Integer.MIN_VALUE;
    private int currentContZeroCorDn2 = Integer.MIN_VALUE;
    private int currentContSpanCorUp2 = Integer.MIN_VALUE;
    private int currentContSpanCorDn2 = Integer.MIN_VALUE;

    private int currentContZeroCorUp3 = Integer.MIN_VALUE;
    private int currentContZeroCorDn3 = Integer.MIN_VALUE;
    private int currentContSpanCorUp3 = Integer.MIN_VALUE;
    private int currentContSpanCorDn3 = Integer.MIN_VALUE;

    private int currentContZeroCorUp4 = Integer.MIN_VALUE;
    private int currentContZeroCorDn4 = Integer.MIN_VALUE;
    private int currentContSpanCorUp4 = Integer.MIN_VALUE;
    private int currentContSpanCorDn4 = Integer.MIN_VALUE;

    private int currentContZeroCorUp5 = Integer.MIN_VALUE;
    private int currentContZeroCorDn5 = Integer.MIN_VALUE;
    private int currentContSpanCorUp5 = Integer.MIN_VALUE;
    private int currentContSpanCorDn5 = Integer.MIN_VALUE;

    private int currentContSetPoint1 = Integer.MIN_VALUE;
    private int currentContSetPoint2 = Integer.MIN_VALUE;
    private int currentContSetPoint3 = Integer.MIN_VALUE;
    private int currentContSetPoint4 = Integer.MIN_VALUE;

    private int currentContLastGross = Integer.MIN_VALUE;
    private int currentContLastGrossC = Integer.MIN_VALUE;
    private int currentContLastTare = Integer.MIN_VALUE;
    private int currentContLastTareC = Integer.MIN_VALUE;
    private int currentContSelect = Integer.MIN_VALUE;

    /**
     * Set by startLearnZero. While set, any nonzero load state only prompts to lower the arms. It
     * is cleared at the first change handled by the switch.
     */
    private boolean justEnteredLearnZero;

    /**
     * A non-null handler means frame angle edit mode is being kept alive. applyCalibration, the
     * spinner listener and the apply task all test this before acting on frame angles.
     */
    private Handler calibrateFrameAngleHandler;
    private Runnable calibrateFrameAngleRunnable;

    /**
     * Frame angle, without the degree sign, that was active when the all-angles table opened. It
     * is sent back to the meter when the table closes or the thread has read the last angle.
     */
    private String originalFrameAngle;
    /**
     * Set by the UI thread and by the all-angles thread itself; the thread's loop checks it at the
     * start of every pass.
     */
    private boolean stopUpdatingFrameAngleSettings;
    private Thread frameAngleSettingsThread;

    /**
     * True from the PROCESSING prompt or learnZeroDone until hideLearnZeroProcessingTask clears
     * it. While true, load state changes are cached but not acted on.
     */
    private boolean showingProcessing;
    /**
     * Set when the load state reaches 3 or 8; a later return to 0 with this set counts as one
     * completed cycle.
     */
    private boolean reachedTopOfWeighingWindow;
    /**
     * Gates the whole load state block in polling; set by startLearnZero and cleared only in
     * learnZeroExit.
     */
    private boolean meterLearningZero;

    /**
     * Set by load state 7. Together with justEnteredLearnZero, it makes any nonzero state show
     * LOWER ARMS until a state 0 clears it.
     */
    private boolean learnZeroCycleError;
    /**
     * Once set by state 7 it stays set until resetLearnZeroValues, so every later post-cycle alert
     * says "Lower" instead of "Raise".
     */
    private boolean learnZeroReachedForkAnglePeak;

    /**
     * Cycles completed in this run, incremented only by hideLearnZeroProcessingTask;
     * learnZeroDoneClick refuses to save while it is 0.
     */
    private int learnZeroCycles = 0;
    /**
     * Calibration weight typed by the user, used as the divisor of the span ratio in step 3 of the
     * instruction chain.
     */
    private int learnSpanCal;

    /**
     * Replaced by a new Timer at every step of the save chain, so it always refers to the most
     * recent step.
     */
    private Timer learnZeroInstructionTimer;
    private SettingsActivity settingsActivity;

    /**
     * Chooses the poll and apply paths. It is set only by startContainerCorrection.
     */
    public boolean containerCorrection;

    public int[] buttonIds = new int[] {
            R.id.calibration_apply_btn,
            R.id.calibration_done_btn,
            R.id.calibration_view_change_button,
            R.id.learn_zero_button,
            R.id.view_all_frame_angles_button,
            R.id.learn_span_button,
            R.id.containers_button
    };

    /**
     * Set in learnSpanSetCalibrationWeight after startLearnZero and cleared in learnZeroExit. It
     * switches the instruction texts and the save chain between span and zero.
     */
    private boolean learningSpan;

    /**
     * Copied from the polled span cal up value when the max capacity question is confirmed;
     * learnZero first checks that span cal up and span cal down are equal.
     */
    public int learnSpanMax;



    public Calibration(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * One poll pass. Container mode reads only the container block. Otherwise the bolt-on values
     * are read, and pin systems also get corrections, frame angle, arm and fork angles and the
     * learn state machine.
     */
    public void updateDataForCalibration() {
        if(containerCorrection) {
            updateDataForContainerCorrection();
        } else {
            updateDataForBoltonCalibration();
            if(settingsActivity.isPinSystem()) {
                updateDataForPinSystemCalibration();
            }
        }
    }

    /**
     * Reads the six bolt-on values into EditTexts. The offsets interleave: zero up 190, span up
     * 193, zero down 196, span down 199, with sample deviations at 169 and 202.
     */
    private void updateDataForBoltonCalibration() {
        int zeroCalUp = IOHelper.threeBytesToInt(190, settingsActivity.getMeterData());
        if(zeroCalUp != currentZeroCalUp) {
            currentZeroCalUp = zeroCalUp;
            settingsActivity.updateEditText(R.id.zero_cal_up, "" + zeroCalUp);
        }

        int zeroCalDn = IOHelper.threeBytesToInt(196, settingsActivity.getMeterData());
        if(zeroCalDn != currentZeroCalDn) {
            currentZeroCalDn = zeroCalDn;
            settingsActivity.updateEditText(R.id.zero_cal_dn, "" + zeroCalDn);
        }

        int spanCalUp = IOHelper.threeBytesToInt(193, settingsActivity.getMeterData());
        if(spanCalUp != currentSpanCalUp) {
            currentSpanCalUp = spanCalUp;
            settingsActivity.updateEditText(R.id.span_cal_up, "" + spanCalUp);
        }

        int spanCalDn = IOHelper.threeBytesToInt(199, settingsActivity.getMeterData());
        if(spanCalDn != currentSpanCalDn) {
            currentSpanCalDn = spanCalDn;
            settingsActivity.updateEditText(R.id.span_cal_dn, "" + spanCalDn);
        }

        int smplDevUp = IOHelper.threeBytesToInt(SMPL_DEV_UP_ADDRESS, settingsActivity.getMeterData());
        if(smplDevUp != currentSmplDevUp) {
            currentSmplDevUp = smplDevUp;
            settingsActivity.updateEditText(R.id.smpl_dev_up, "" + smplDevUp);
        }

        int smplDevDn = IOHelper.threeBytesToInt(SMPL_DEV_DN_ADDRESS, settingsActivity.getMeterData());
        if(smplDevDn != currentSmplDevDn) {
            currentSmplDevDn = smplDevDn;
            settingsActivity.updateEditText(R.id.smpl_dev_dn, "" + smplDevDn);
        }

    }

    /**
     * Pin-system fields: the four corrections become EditTexts, while the two incline span values
     * and the angles become read-only TextViews, which applyCalibration never reads back.
     */
    private void updateDataForPinSystemCalibration() {
        int zeroCorUp = IOHelper.threeBytesToInt(CAL_COR_BUFF_ADDRESS, settingsActivity.getMeterData());
        if(zeroCorUp != currentZeroCorUp) {
            currentZeroCorUp = zeroCorUp;
            settingsActivity.updateEditText(R.id.zero_cor_up, "" + zeroCorUp);
        }

        int zeroCorDn = IOHelper.threeBytesToInt(CAL_COR_BUFF_ADDRESS + 3, settingsActivity.getMeterData());
        if(zeroCorDn != currentZeroCorDn) {
            currentZeroCorDn = zeroCorDn;
            settingsActivity.updateEditText(R.id.zero_cor_dn, "" + zeroCorDn);
        }

        // Raw thousandths become a three-decimal string in the default locale: 1025 shows as
        // "1.025", or "1,025" where the comma is the decimal mark. applyCalibration maps a comma
        // back to a dot before parsing.
        double spanCorUp =
                IOHelper.threeBytesToInt(CAL_COR_BUFF_ADDRESS + 6, settingsActivity.getMeterData()) / 1000.0;
        if(spanCorUp != currentSpanCorUp) {
            currentSpanCorUp = spanCorUp;
            settingsActivity.updateEditText(R.id.span_cor_up,
                    String.format(Locale.getDefault(), "%.3f", spanCorUp));
        }

        double spanCorDn = IOHelper.threeBytesToInt(
                CAL_COR_BUFF_ADDRESS + 9, settingsActivity.getMeterData()) / 1000.0;
        if(spanCorDn != currentSpanCorDn) {
            currentSpanCorDn = spanCorDn;
            settingsActivity.updateEditText(R.id.span_cor_dn,
                    String.format(Locale.getDefault(), "%.3f", spanCorDn));
        }

        // Incline span values at 9 and 12 are shown as integers in TextViews and are not part of
        // any apply message.
        int spanCalUpIncline = IOHelper.threeBytesToInt(SPAN_COR_BUF_ADDRESS, settingsActivity.getMeterData());
        if(spanCalUpIncline != currentSpanCalUpIncline) {
            currentSpanCalUpIncline = spanCalUpIncline;
            settingsActivity.updateTextView(R.id.span_cal_up_incline, "" + spanCalUpIncline);
        }

        int spanCalDnIncline = IOHelper.threeBytesToInt(SPAN_COR_BUF_ADDRESS + 3, settingsActivity.getMeterData());
        if(spanCalDnIncline != currentSpanCalDnIncline) {
            currentSpanCalDnIncline = spanCalDnIncline;
            settingsActivity.updateTextView(R.id.span_cal_dn_incline, "" + spanCalDnIncline);
        }

        int frameAngle = IOHelper.threeBytesToInt(FRAME_ANG_SEL_ADDRESS, settingsActivity.getMeterData());
        // Entries in the frame angle array end in a degree sign, so lookups append "°" to the
        // numeric angle and other code strips the last character.
        final String [] frameAngleArr = settingsActivity.getResources().getStringArray(R.array.frame_angles);
        if(frameAngle != currentFrameAngle) {
            // The cached angle is updated here, so one change posts one adapter rebuild. Rebuilding
            // the adapter and changing visibility touch views, so that runs on the UI thread.
            currentFrameAngle = frameAngle;
            settingsActivity.runOnUiThread(() -> {
                // Meter angle 5 finds the index of "5°". An angle not in the array gives an index
                // of -1.
                int frameAngleIndex = Arrays.asList(frameAngleArr).indexOf( frameAngle + "°");
                ArrayAdapter<CharSequence> frameAngleAdapter =
                        ArrayAdapter.createFromResource( settingsActivity.getApplicationContext(),
                                R.array.frame_angles, R.layout.defaults_spinner);
                Spinner frameAngleSpinner = settingsActivity.findViewById(R.id.frame_angle_spinner);
                frameAngleAdapter.setDropDownViewResource(R.layout.defaults_spinner);
                frameAngleSpinner.setAdapter(frameAngleAdapter);
                frameAngleSpinner.setSelection(frameAngleIndex);

                // With frame angle 0 the correction inputs are hidden behind a message.
                // ApplyCalibrationAsyncTask also refuses to apply while the frame angle view shows
                // angle 0.
                if(frameAngle == 0) {
                    settingsActivity.findViewById(R.id.frame_angle_calibration_settings)
                            .setVisibility(View.INVISIBLE);
                    settingsActivity.findViewById(R.id.frame_angle_zero_degrees_message)
                            .setVisibility(View.VISIBLE);
                } else {
                    settingsActivity.findViewById(R.id.frame_angle_calibration_settings)
                            .setVisibility(View.VISIBLE);
                    settingsActivity.findViewById(R.id.frame_angle_zero_degrees_message)
                            .setVisibility(View.INVISIBLE);
                }

            });
        }

        // Angles arrive in tenths of a degree: a raw 125 at offset 86 shows as "12.5°". The fork
        // angle at 159 is converted the same way.
        double armAngle = IOHelper.threeBytesToInt(86, settingsActivity.getMeterData()) / 10.0;
        if(armAngle != currentCalibrationArmAngle) {
            currentCalibrationArmAngle = armAngle;
            settingsActivity.updateTextView(R.id.learn_zero_arm_angle, armAngle + "°");
        }

        double forkAngle = IOHelper.threeBytesToInt(159, settingsActivity.getMeterData()) / 10.0;
        if(forkAngle != currentCalibrationForkAngle) {
            currentCalibrationForkAngle = forkAngle;
            settingsActivity.updateTextView(R.id.learn_zero_fork_angle, forkAngle + "°");
        }

        // Learn state machine. It acts only while a learn run is on and only when the load state
        // byte differs from the cached one, so repeated polls in the same state do nothing.
        if(meterLearningZero) {
            int loadState = IOHelper.getMeterDataByteIntValue(LOAD_STATE_ADDRESS, settingsActivity.getMeterData());
            if(loadState != currentLoadState) {
                currentLoadState = loadState;
                // At the start of a run, or after a fork angle error, the arms must first come
                // back to state 0. Returning here leaves justEnteredLearnZero set, and because the
                // state is already cached the prompt is not repeated.
                if((justEnteredLearnZero || learnZeroCycleError) && loadState != 0) {
                    settingsActivity.updateTextView(R.id.learn_zero_instruction, "LOWER ARMS");
                    return;
                }
                // During processing the new state is only cached. hideLearnZeroProcessingTask
                // later resets the cache so the state is evaluated again.
                if(!showingProcessing) {
                    justEnteredLearnZero = false;
                    switch (currentLoadState) {
                        // A cycle is counted on a return to 0 after passing the top. For example,
                        // the states 0, 1, 3, 5, 0 show RAISE ARMS SMOOTHLY, LEARNING ZERO UP,
                        // LOWER ARMS, LEARNING ZERO DOWN and then PROCESSING; 3 s later the cycle
                        // count goes to 1.
                        case 0:
                            if(reachedTopOfWeighingWindow) {
                                reachedTopOfWeighingWindow = false;
                                showingProcessing = true;
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "PROCESSING");
                                displayLearnZeroSpinner();
                                Timer processingTimer = new Timer();
                                processingTimer.schedule(new hideLearnZeroProcessingTask(), 3000);
                            } else {
                                learnZeroCycleError = false;
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "RAISE ARMS SMOOTHLY");
                            }
                            break;
                        case 1:
                            if(learningSpan) {
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "LEARNING SPAN UP");
                            } else {
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "LEARNING ZERO UP");
                            }
                            break;
                        // States 3 and 8 both mark the top of the window; states without a case
                        // here change no text.
                        case 3:
                        case 8:
                            settingsActivity.updateTextView(R.id.learn_zero_instruction, "LOWER ARMS");
                            reachedTopOfWeighingWindow = true;
                            break;
                        case 5:
                            if(learningSpan) {
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "LEARNING SPAN DOWN");
                            } else {
                                settingsActivity.updateTextView(R.id.learn_zero_instruction, "LEARNING ZERO DOWN");
                            }
                            break;
                        // State 7 marks a cycle error, so the next nonzero state prompts to lower
                        // the arms, and sets the peak flag used by the post-cycle alert text. The
                        // alert is posted to the UI thread, and its condition is read when it
                        // runs.
                        case 7:
                            settingsActivity.runOnUiThread(() -> {
                                if(learnZeroCycles != 0 || !justEnteredLearnZero) {
                                    settingsActivity.dialogUtil.showAlert(
                                            "FORK ANGLE TO HIGH! Please Lower Fork Angle and Try Again", "Ready!",
                                            40, null, false);
                                }
                            });
                            learnZeroCycleError = true;
                            learnZeroReachedForkAnglePeak = true;
                            break;
                    }
                }
            }
        }

    }

    /**
     * Container fields. Each set point fills two EditTexts, _1 and _2, which the watchers in
     * setCalibrationListeners keep equal. Zero corrections show as integers, span corrections as
     * three decimals, and the last totals go into labelled TextViews.
     */
    private void updateDataForContainerCorrection() {
        int contSetPoint1 = IOHelper.threeBytesToInt(CONT_SETPOINT_1_ADDRESS, settingsActivity.getMeterData());
        if(contSetPoint1 != currentContSetPoint1) {
            currentContSetPoint1 = contSetPoint1;
            settingsActivity.updateEditText(R.id.cont_set_point_1_1, "" + contSetPoint1);
            settingsActivity.updateEditText(R.id.cont_set_point_1_2, "" + contSetPoint1);
        }

        int contSetPoint2 = IOHelper.threeBytesToInt(CONT_SETPOINT_2_ADDRESS, settingsActivity.getMeterData());
        if(contSetPoint2 != currentContSetPoint2) {
            currentContSetPoint2 = contSetPoint2;
            settingsActivity.updateEditText(R.id.cont_set_point_2_1, "" + contSetPoint2);
            settingsActivity.updateEditText(R.id.cont_set_point_2_2, "" + contSetPoint2);
        }

        int contSetPoint3 = IOHelper.threeBytesToInt(CONT_SETPOINT_3_ADDRESS, settingsActivity.getMeterData());
        if(contSetPoint3 != currentContSetPoint3) {
            currentContSetPoint3 = contSetPoint3;
            settingsActivity.updateEditText(R.id.cont_set_point_3_1, "" + contSetPoint3);
            settingsActivity.updateEditText(R.id.cont_set_point_3_2, "" + contSetPoint3);
        }

        int contSetPoint4 = IOHelper.threeBytesToInt(CONT_SETPOINT_4_ADDRESS, settingsActivity.getMeterData());
        if(contSetPoint4 != currentContSetPoint4) {
            currentContSetPoint4 = contSetPoint4;
            settingsActivity.updateEditText(R.id.cont_set_point_4_1, "" + contSetPoint4);
            settingsActivity.updateEditText(R.id.cont_set_point_4_2, "" + contSetPoint4);
        }

        int contZeroCorUp1 = IOHelper.threeBytesToInt(CONT_ZERO_COR_UP_1_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorUp1 != currentContZeroCorUp1) {
            currentContZeroCorUp1 = contZeroCorUp1;
            settingsActivity.updateEditText(R.id.cont_zero_cor_up_1, "" + contZeroCorUp1);
        }

        int contZeroCorDn1 = IOHelper.threeBytesToInt(CONT_ZERO_COR_DN_1_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorDn1 != currentContZeroCorDn1) {
            currentContZeroCorDn1 = contZeroCorDn1;
            settingsActivity.updateEditText(R.id.cont_zero_cor_dn_1, "" + contZeroCorDn1);
        }

        int contSpanCorUp1 = IOHelper.threeBytesToInt(CONT_SPAN_COR_UP_1_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorUp1 != currentContSpanCorUp1) {
            currentContSpanCorUp1 = contSpanCorUp1;
            // Raw thousandths to three decimals: 985 shows as "0.985". This always uses a
            // dot as the decimal separator.
            String tempSpanCorUp1 = String.format(Locale.US, "%.3f", contSpanCorUp1 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_up_1, tempSpanCorUp1);
        }

        int contSpanCorDn1 = IOHelper.threeBytesToInt(CONT_SPAN_COR_DN_1_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorDn1 != currentContSpanCorDn1) {
            currentContSpanCorDn1 = contSpanCorDn1;
            String tempSpanCorDn1 = String.format(Locale.US, "%.3f", contSpanCorDn1 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_dn_1, tempSpanCorDn1);
        }

        int contZeroCorUp2 = IOHelper.threeBytesToInt(CONT_ZERO_COR_UP_2_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorUp2 != currentContZeroCorUp2) {
            currentContZeroCorUp2 = contZeroCorUp2;
            settingsActivity.updateEditText(R.id.cont_zero_cor_up_2, "" + contZeroCorUp2);
        }

        int contZeroCorDn2 = IOHelper.threeBytesToInt(CONT_ZERO_COR_DN_2_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorDn2 != currentContZeroCorDn2) {
            currentContZeroCorDn2 = contZeroCorDn2;
            settingsActivity.updateEditText(R.id.cont_zero_cor_dn_2, "" + contZeroCorDn2);
        }

        int contSpanCorUp2 = IOHelper.threeBytesToInt(CONT_SPAN_COR_UP_2_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorUp2 != currentContSpanCorUp2) {
            currentContSpanCorUp2 = contSpanCorUp2;
            String tempSpanCorUp2 = String.format(Locale.US, "%.3f", contSpanCorUp2 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_up_2, tempSpanCorUp2);
        }

        int contSpanCorDn2 = IOHelper.threeBytesToInt(CONT_SPAN_COR_DN_2_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorDn2 != currentContSpanCorDn2) {
            currentContSpanCorDn2 = contSpanCorDn2;
            String tempSpanCorDn2 = String.format(Locale.US, "%.3f", contSpanCorDn2 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_dn_2, tempSpanCorDn2);
        }

        int contZeroCorUp3 = IOHelper.threeBytesToInt(CONT_ZERO_COR_UP_3_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorUp3 != currentContZeroCorUp3) {
            currentContZeroCorUp3 = contZeroCorUp3;
            settingsActivity.updateEditText(R.id.cont_zero_cor_up_3, "" + contZeroCorUp3);
        }

        int contZeroCorDn3 = IOHelper.threeBytesToInt(CONT_ZERO_COR_DN_3_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorDn3 != currentContZeroCorDn3) {
            currentContZeroCorDn3 = contZeroCorDn3;
            settingsActivity.updateEditText(R.id.cont_zero_cor_dn_3, "" + contZeroCorDn3);
        }

        int contSpanCorUp3 = IOHelper.threeBytesToInt(CONT_SPAN_COR_UP_3_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorUp3 != currentContSpanCorUp3) {
            currentContSpanCorUp3 = contSpanCorUp3;
            String tempSpanCorUp3 = String.format(Locale.US, "%.3f", contSpanCorUp3 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_up_3, tempSpanCorUp3);
        }

        int contSpanCorDn3 = IOHelper.threeBytesToInt(CONT_SPAN_COR_DN_3_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorDn3 != currentContSpanCorDn3) {
            currentContSpanCorDn3 = contSpanCorDn3;
            String tempSpanCorDn3 = String.format(Locale.US, "%.3f", contSpanCorDn3 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_dn_3, tempSpanCorDn3);
        }

        int contZeroCorUp4 = IOHelper.threeBytesToInt(CONT_ZERO_COR_UP_4_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorUp4 != currentContZeroCorUp4) {
            currentContZeroCorUp4 = contZeroCorUp4;
            settingsActivity.updateEditText(R.id.cont_zero_cor_up_4, "" + contZeroCorUp4);
        }

        int contZeroCorDn4 = IOHelper.threeBytesToInt(CONT_ZERO_COR_DN_4_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorDn4 != currentContZeroCorDn4) {
            currentContZeroCorDn4 = contZeroCorDn4;
            settingsActivity.updateEditText(R.id.cont_zero_cor_dn_4, "" + contZeroCorDn4);
        }

        int contSpanCorUp4 = IOHelper.threeBytesToInt(CONT_SPAN_COR_UP_4_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorUp4 != currentContSpanCorUp4) {
            currentContSpanCorUp4 = contSpanCorUp4;
            String tempSpanCorUp4 = String.format(Locale.US, "%.3f", contSpanCorUp4 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_up_4, tempSpanCorUp4);
        }

        int contSpanCorDn4 = IOHelper.threeBytesToInt(CONT_SPAN_COR_DN_4_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorDn4 != currentContSpanCorDn4) {
            currentContSpanCorDn4 = contSpanCorDn4;
            String tempSpanCorDn4 = String.format(Locale.US, "%.3f", contSpanCorDn4 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_dn_4, tempSpanCorDn4);
        }

        int contZeroCorUp5 = IOHelper.threeBytesToInt(CONT_ZERO_COR_UP_5_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorUp5 != currentContZeroCorUp5) {
            currentContZeroCorUp5 = contZeroCorUp5;
            settingsActivity.updateEditText(R.id.cont_zero_cor_up_5, "" + contZeroCorUp5);
        }

        int contZeroCorDn5 = IOHelper.threeBytesToInt(CONT_ZERO_COR_DN_5_ADDRESS, settingsActivity.getMeterData());
        if(contZeroCorDn5 != currentContZeroCorDn5) {
            currentContZeroCorDn5 = contZeroCorDn5;
            settingsActivity.updateEditText(R.id.cont_zero_cor_dn_5, "" + contZeroCorDn5);
        }

        int contSpanCorUp5 = IOHelper.threeBytesToInt(CONT_SPAN_COR_UP_5_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorUp5 != currentContSpanCorUp5) {
            currentContSpanCorUp5 = contSpanCorUp5;
            String tempSpanCorUp5 = String.format(Locale.US, "%.3f", contSpanCorUp5 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_up_5, tempSpanCorUp5);
        }

        int contSpanCorDn5 = IOHelper.threeBytesToInt(CONT_SPAN_COR_DN_5_ADDRESS, settingsActivity.getMeterData());
        if(contSpanCorDn5 != currentContSpanCorDn5) {
            currentContSpanCorDn5 = contSpanCorDn5;
            String tempSpanCorDn5 = String.format(Locale.US, "%.3f", contSpanCorDn5 / 1000.0);
            settingsActivity.updateEditText(R.id.cont_span_cor_dn_5, tempSpanCorDn5);
        }

        int contLastGross = IOHelper.threeBytesToInt(CONT_LAST_GROSS_ADDRESS, settingsActivity.getMeterData());
        if(contLastGross != currentContLastGross) {
            currentContLastGross = contLastGross;
            // Label and value are joined with a space, e.g. the cont_last_gross string followed by
            // " 1520" for a raw 1520.
            settingsActivity.updateTextView(R.id.cont_last_gross,
                    settingsActivity.getString(R.string.cont_last_gross) + " " + contLastGross);
        }

        int contLastGrossC = IOHelper.threeBytesToInt(CONT_LAST_GROSS_C_ADDRESS, settingsActivity.getMeterData());
        if(contLastGrossC != currentContLastGrossC) {
            currentContLastGrossC = contLastGrossC;
            settingsActivity.updateTextView(R.id.cont_last_gross_c,
                    settingsActivity.getString(R.string.cont_last_gross_c) + " " + contLastGrossC);
        }

        int contLastTare = IOHelper.threeBytesToInt(CONT_LAST_TARE_ADDRESS, settingsActivity.getMeterData());
        if(contLastTare != currentContLastTare) {
            currentContLastTare = contLastTare;
            settingsActivity.updateTextView(R.id.cont_last_tare,
                    settingsActivity.getString(R.string.cont_last_tare) + " " + contLastTare);
        }

        int contLastTareC = IOHelper.threeBytesToInt(CONT_LAST_TARE_C_ADDRESS, settingsActivity.getMeterData());
        if(contLastTareC != currentContLastTareC) {
            currentContLastTareC = contLastTareC;
            settingsActivity.updateTextView(R.id.cont_last_tare_c,
                    settingsActivity.getString(R.string.cont_last_tare_c) + " " + contLastTareC);
        }

        int contSelect = IOHelper.threeBytesToInt(CONT_SELECT_ADDRESS, settingsActivity.getMeterData());
        if(contSelect != currentContSelect) {
            currentContSelect = contSelect;
            settingsActivity.updateTextView(R.id.cont_select,
                    settingsActivity.getString(R.string.cont_last_container) + " " + contSelect);
        }


    }

    /**
     * Entry point for applying. The AsyncTask checks the frame angle on the UI thread first, then
     * calls applyCalibration off the UI thread.
     */
    public void startApplyCalibrationTask() {
        new ApplyCalibrationAsyncTask().execute();
    }

    /**
     * Stops the all-angles thread, then cancels the edit mode keep-alive; removeCallbacks also
     * interrupts the thread and may send the edit mode reset.
     */
    public void finishCalibration() {
        if(frameAngleSettingsThread != null) {
            frameAngleSettingsThread.interrupt();
        }
        removeCallbacks();
    }

    /**
     * Runs on the AsyncTask's background thread. checkEditTextsForZero first blocks until empty
     * fields hold "0", so no message field is empty. In container mode the span corrections are
     * then padded to three decimals before being read.
     */
    private void applyCalibration() {
        checkEditTextsForZero();
        if(containerCorrection) {
            checkAllContSpanCorEditTexts();

            // Only the _1 copy of each set point is read; the _2 copy mirrors it through the text
            // watchers.
            String contSetPoint1 = ((EditText)settingsActivity.findViewById(R.id.cont_set_point_1_1)).getText().toString();
            String contSetPoint2 = ((EditText) settingsActivity.findViewById(R.id.cont_set_point_2_1)).getText().toString();
            String contSetPoint3 = ((EditText) settingsActivity.findViewById(R.id.cont_set_point_3_1)).getText().toString();
            String contSetPoint4 = ((EditText) settingsActivity.findViewById(R.id.cont_set_point_4_1)).getText().toString();

            String contZeroCorUp1 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_up_1)).getText().toString();
            String contZeroCorDn1 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_dn_1)).getText().toString();
            // Converts the padded text to whole thousandths: "0.985" becomes ".985" and then
            // "985", while "1.025" has no "0." and becomes "1025".
            String contSpanCorUp1 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_up_1)).getText().toString().replace("0.", ".").replace(".", new String());
            String contSpanCorDn1 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_dn_1)).getText().toString().replace("0.", ".").replace(".", new String());

            String contZeroCorUp2 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_up_2)).getText().toString();
            String contZeroCorDn2 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_dn_2)).getText().toString();
            String contSpanCorUp2 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_up_2)).getText().toString().replace( "0.", ".").replace(".", new String());

            String contSpanCorDn2 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_dn_2)).getText().toString().replace("0.", ".").replace(".", new String());

            String contZeroCorUp3 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_up_3)).getText().toString();
            String contZeroCorDn3 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_dn_3)).getText().toString();
            String contSpanCorUp3 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_up_3)).getText().toString().replace(("0."), ".").replace(".", new String());
            String contSpanCorDn3 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_dn_3)).getText().toString().replace(("0."), ".").replace(".", new String());

            String contZeroCorUp4 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_up_4)).getText().toString();
            String contZeroCorDn4 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_dn_4)).getText().toString();
            String contSpanCorUp4 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_up_4)).getText().toString().replace(("0."), ".").replace(".", new String());
            String contSpanCorDn4 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_dn_4)).getText().toString().replace(("0."), ".").replace(".", new String());

            String contZeroCorUp5 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_up_5)).getText().toString();

            String contZeroCorDn5 = ((EditText) settingsActivity.findViewById(R.id.cont_zero_cor_dn_5)).getText().toString();
            String contSpanCorUp5 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_up_5)).getText().toString().replace(("0."), ".").replace(".", new String());

            String contSpanCorDn5 = ((EditText) settingsActivity.findViewById(R.id.cont_span_cor_dn_5)).getText().toString().replace("0.", ".").replace(".", new String());

            // Twenty-four values with a trailing comma: the four set points, then zero up, zero
            // down, span up and span down for containers 1 to 5 in turn.
            settingsActivity.sendMessageToServices(IOHelper.CONTAINER_CORRECTION,
                    contSetPoint1+","+contSetPoint2+","+contSetPoint3+","+contSetPoint4+","+contZeroCorUp1+","+contZeroCorDn1+","+contSpanCorUp1+","+contSpanCorDn1+","+contZeroCorUp2+","+contZeroCorDn2+","+contSpanCorUp2+","+contSpanCorDn2+","+contZeroCorUp3+","+contZeroCorDn3+","+contSpanCorUp3+","+contSpanCorDn3+","+contZeroCorUp4+","+contZeroCorDn4+","+contSpanCorUp4+","+contSpanCorDn4+","+contZeroCorUp5+","+contZeroCorDn5+","+contSpanCorUp5+","+contSpanCorDn5+",");
        } else {
            String spanCalUp = ((EditText) settingsActivity.findViewById(R.id.span_cal_up)).getText().toString();
            String spanCalDown = ((EditText) settingsActivity.findViewById(R.id.span_cal_dn)).getText().toString();
            String sampleDevUp =((EditText) settingsActivity.findViewById(R.id.smpl_dev_up)).getText().toString();
            String sampleDevDown = ((EditText) settingsActivity.findViewById(R.id.smpl_dev_dn)).getText().toString();
            String zeroCalUp = ((EditText) settingsActivity.findViewById(R.id.zero_cal_up)).getText().toString();
            String zeroCalDown = ((EditText) settingsActivity.findViewById(R.id.zero_cal_dn)).getText().toString();
            // Field order here is span up, span down, sample deviation up and down, zero up and
            // zero down, which differs from the order of the meter offsets.
            settingsActivity.sendMessageToServices(IOHelper.CALIBRATION, spanCalUp+","+spanCalDown+","+sampleDevUp+","+sampleDevDown+","+zeroCalUp+","+zeroCalDown);
            // Frame angle corrections are sent only for pin systems while edit mode is being kept
            // alive, meaning after a correction field got focus or the spinner was touched.
            if(settingsActivity.isPinSystem() && calibrateFrameAngleHandler != null) {
                String zeroCorUp = ((EditText) settingsActivity.findViewById(R.id.zero_cor_up)).getText().toString();
                String zeroCorDown = ((EditText) settingsActivity.findViewById(R.id.zero_cor_dn)).getText().toString();
                String spanCorUp = ((EditText) settingsActivity.findViewById(R.id.span_cor_up)).getText().toString();
                String spanCorDown = ((EditText) settingsActivity.findViewById(R.id.span_cor_dn)).getText().toString();

                // A comma is accepted as the decimal mark: "1,025" parses as 1.025, and times 1000
                // gives 1025. The int cast drops any fraction rather than rounding, and text that
                // is not a number throws here, which the AsyncTask catches and prints.
                int spanCorUpNoFloatingPoint = (int)(Double.parseDouble(spanCorUp.replace(',', '.')) * 1000);
                int spanCorDownNoFloatingPoint = (int)(Double.parseDouble(spanCorDown.replace(',', '.')) * 1000);

                settingsActivity.sendMessageToServices(IOHelper.FRAME_ANGLE_CALIBRATION,
                        zeroCorUp+","+zeroCorDown+","+spanCorUpNoFloatingPoint+","+spanCorDownNoFloatingPoint);
            }
        }
    }

    /**
     * Fills the all-angles table on a background thread. Each pass finds the first row whose zero
     * up field is empty. If the meter is on another angle, it asks for that angle, sleeps 1 s and
     * restarts the pass. If the meter is already on that angle, it copies the six values into the
     * row and goes on to the next row.
     */
    private void displayAllFrameAngleSettings() {

        frameAngleSettingsThread = new Thread(() -> {
            // Ends when interrupted, when the last row has been read, or when
            // viewAllFrameAngleSettings closes the table.
            while (!Thread.currentThread().isInterrupted() && !stopUpdatingFrameAngleSettings) {
                // Compared as a string because the array entries are strings. A meter value of 5
                // gives "5", which matches the entry "5°" once its degree sign is stripped.
                String currentFrameAngle = "" + IOHelper.threeBytesToInt(FRAME_ANG_SEL_ADDRESS, settingsActivity.getMeterData());
                String[] allFrameAngles = settingsActivity.getResources().getStringArray(R.array.frame_angles);

                String[] frameAngleIds = new String[] {
                        "zero_cor_up_", "zero_cor_dn_", "span_cor_up_", "span_cor_dn_", "span_cal_up_", "span_cal_dn_"
                };
                int[] frameAngleAddresses = new int[] {
                        CAL_COR_BUFF_ADDRESS, CAL_COR_BUFF_ADDRESS + 3, CAL_COR_BUFF_ADDRESS + 6, CAL_COR_BUFF_ADDRESS + 9,
                        SPAN_COR_BUF_ADDRESS, SPAN_COR_BUF_ADDRESS + 3
                };

                for(String allFrameAngle : allFrameAngles) {

                    // "-5°" becomes "-5" for the message to the meter, and "_5" for the view ids,
                    // such as "zero_cor_up__5". A row whose view is missing is skipped.
                    String frameAngle = allFrameAngle.substring(0, allFrameAngle.length() - 1);
                    String frameAngleForId = frameAngle.replace('-', '_');
                    String zeroCorUpId = "zero_cor_up_" +  frameAngleForId;
                    int zeroUpCorResID = settingsActivity.getResources().getIdentifier(zeroCorUpId,
                            "id", settingsActivity.getPackageName());
                    TextView zeroCorUpView = (TextView) settingsActivity.findViewById(zeroUpCorResID);
                    if (zeroCorUpView != null) {
                        String zeroUpCorText = zeroCorUpView.getText().toString();
                        // An empty zero up field marks a row as not yet read;
                        // resetAllFrameAngleSettingsTextViews clears the fields so every row is
                        // read again on the next open.
                        if(zeroUpCorText.equals("")) {
                            if(!frameAngle.equals(currentFrameAngle)) {
                                changeFrameAngle(frameAngle);
                                try {
                                    // The pause gives the meter time to switch before the next
                                    // pass reads the selected angle. An interrupt sets the flag
                                    // again so the while condition ends the loop.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            } else {
                                for(int j = 0; j < frameAngleIds.length; j++) {
                                    int data = IOHelper.threeBytesToInt(frameAngleAddresses[j], settingsActivity.getMeterData());
                                    int resID = settingsActivity.getResources().getIdentifier(frameAngleIds[j] +
                                                    frameAngleForId,
                                            "id", settingsActivity.getPackageName());
                                    // span corrections are stored in thousandths
                                    String text = frameAngleAddresses[j] == CAL_COR_BUFF_ADDRESS + 6 ||
                                            frameAngleAddresses[j] == CAL_COR_BUFF_ADDRESS + 9 ?
                                            String.format(Locale.getDefault(), "%.3f", data / 1000.0) : "" + data;
                                    settingsActivity.updateTextView(resID, text);
                                }
                            }
                        } else if((frameAngle + "°").equals(allFrameAngles[allFrameAngles.length - 1])) {
                            stopUpdatingFrameAngleSettings = true;
                            changeFrameAngle(originalFrameAngle);
                        }
                    }
                }
            }
        });
        frameAngleSettingsThread.start();
    }

    /**
     * Clears all six fields of every row. Because emptiness is what marks a row as unread, the
     * next opening of the table steps through every angle again.
     */
    private void resetAllFrameAngleSettingsTextViews() {
        String[] allFrameAngles = settingsActivity.getResources().getStringArray(R.array.frame_angles);
        String[] frameAngleIds = new String[] {
                "zero_cor_up_", "zero_cor_dn_", "span_cor_up_", "span_cor_dn_", "span_cal_up_", "span_cal_dn_"
        };
        for(String allFrameAngle : allFrameAngles) {
            String frameAngleForId = allFrameAngle.substring(0, allFrameAngle.length() - 1).replace('-', '_');
            for(String frameAngleId : frameAngleIds) {
                int id = settingsActivity.getResources().getIdentifier(frameAngleId + frameAngleForId,
                        "id", settingsActivity.getPackageName());
                settingsActivity.updateTextView(id, "");
            }
        }
    }

    /**
     * Blocks the calling thread for 200 ms before sending the edit mode reset; any exception is
     * only printed.
     */
    private void resetFrameAngleEditMode() {
        try {
            Thread.sleep(200);
            settingsActivity.sendMessageToServices(IOHelper.RESET_FRAME_ANGLE_EDIT_MODE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or renews frame angle edit mode when a touch is released inside the spinner. The
     * event's x and y are compared directly with the spinner's on-screen position, so they must be
     * in the same coordinates. The left and right edges count as inside, the bottom edge does not.
     */
    public void touchedFrameAngleSpinner(MotionEvent event) {
        int eventAction = event.getAction();
        View frameAngleSpinner = settingsActivity.findViewById(R.id.frame_angle_spinner);
        float eventX = event.getX();
        float eventY = event.getY();
        int[] location = new int[2];
        frameAngleSpinner.getLocationOnScreen(location);
        float spinnerX = location[0];
        float spinnerY = location[1];
        float spinnerWidth = frameAngleSpinner.getWidth();
        float spinnerHeight = frameAngleSpinner.getHeight();
        if(eventX >= spinnerX && eventX <= spinnerX + spinnerWidth && eventY >= spinnerY &&
                eventY < spinnerY + spinnerHeight && eventAction == MotionEvent.ACTION_UP) {
            scheduleSendCalibrateFrameAnglePacket();
        }
    }

    /**
     * The angle is sent without the degree sign, e.g. "5" or "-5".
     */
    private void changeFrameAngle(String angle) {
        settingsActivity.sendMessageToServices(IOHelper.CHANGE_FRAME_ANGLE, angle);
    }

    /**
     * Toggles between the main calibration view and the all-angles table. Closing it stops the
     * thread, restores the original angle and clears the table, but leaves the edit mode
     * keep-alive running.
     */
    public void viewAllFrameAngleSettings() {
        if(settingsActivity.findViewById(R.id.all_frame_angle_settings).getVisibility() == View.VISIBLE) { // going back to previous settings
            stopUpdatingFrameAngleSettings = true;
            settingsActivity.findViewById(R.id.all_frame_angle_settings).setVisibility(View.INVISIBLE);
            settingsActivity.findViewById(R.id.main_calibration).setVisibility(View.VISIBLE);
            ((Button) settingsActivity.findViewById(R.id.view_all_frame_angles_button))
                    .setText(settingsActivity.getResources().getString(R.string.calibration_button_view_all));
            settingsActivity.findViewById(R.id.calibration_view_change_button).setVisibility(View.VISIBLE);

            changeFrameAngle(originalFrameAngle);
            resetAllFrameAngleSettingsTextViews();
        } else {
            scheduleSendCalibrateFrameAnglePacket();
            settingsActivity.findViewById(R.id.all_frame_angle_settings).setVisibility(View.VISIBLE);
            settingsActivity.findViewById(R.id.main_calibration).setVisibility(View.INVISIBLE);
            ((Button) settingsActivity.findViewById(R.id.view_all_frame_angles_button))
                    .setText(settingsActivity.getResources().getString(R.string.calibration_button_go_back));
            settingsActivity.findViewById(R.id.calibration_view_change_button).setVisibility(View.INVISIBLE);

            // Recorded before the thread starts, because the thread sends this angle back to the
            // meter once it has read the last row.
            originalFrameAngle = "" + IOHelper.threeBytesToInt(FRAME_ANG_SEL_ADDRESS, settingsActivity.getMeterData());
            stopUpdatingFrameAngleSettings = false;
            displayAllFrameAngleSettings();
        }
    }

    /**
     * Only INVISIBLE buttons are made visible again; a button set to GONE is left as it is.
     */
    public void showCalibrationViewChangeButtons() {
        Button inclineSettingsButton = (Button) settingsActivity.findViewById(R.id.calibration_view_change_button);
        Button learnZeroButton = (Button) settingsActivity.findViewById(R.id.learn_zero_button);
        Button learnSpanButton = (Button) settingsActivity.findViewById(R.id.learn_span_button);
        Button containersButton = (Button) settingsActivity.findViewById(R.id.containers_button);
        if(inclineSettingsButton.getVisibility() == View.INVISIBLE) { inclineSettingsButton.setVisibility(View.VISIBLE); }
        if(learnZeroButton.getVisibility() == View.INVISIBLE) { learnZeroButton.setVisibility(View.VISIBLE); }
        if(learnSpanButton.getVisibility() == View.INVISIBLE) { learnSpanButton.setVisibility(View.VISIBLE); }
        if(containersButton.getVisibility() == View.INVISIBLE) { containersButton.setVisibility(View.VISIBLE); }

    }

    /**
     * Must run after the calibration layout is showing, since every view is looked up by id here.
     * Focus on any of the four correction fields starts or renews edit mode. The four pairs of set
     * point watchers copy text between the _1 and _2 copies.
     */
    public void setCalibrationListeners() {
        Spinner frameAngleSpinner = (Spinner) settingsActivity.findViewById(R.id.frame_angle_spinner);
        frameAngleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Changing the angle is sent only after the keep-alive has started, and only for an
                // angle the meter is not on. This skips the selection fired when the adapter is set
                // during polling.
                if(calibrateFrameAngleHandler != null) {
                    String[] angles = settingsActivity.getResources().getStringArray(R.array.frame_angles);
                    String angle = angles[position];
                    // "10°" is trimmed to "10" and compared with the polled integer angle.
                    angle = angle.substring(0, angle.length() - 1);
                    if(!angle.equals("" + currentFrameAngle)) {
                        changeFrameAngle(angle);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        settingsActivity.findViewById(R.id.zero_cor_up).setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        scheduleSendCalibrateFrameAnglePacket();
                    }
                }
        );
        settingsActivity.findViewById(R.id.zero_cor_dn).setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        scheduleSendCalibrateFrameAnglePacket();
                    }
                }
        );

        settingsActivity.findViewById(R.id.span_cor_up).setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        scheduleSendCalibrateFrameAnglePacket();
                    }
                }
        );

        settingsActivity.findViewById(R.id.span_cor_dn).setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        scheduleSendCalibrateFrameAnglePacket();
                    }
                }
        );

        ( (EditText) settingsActivity.findViewById(R.id.cont_set_point_1_1) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current12Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_1_2)).getText().toString();
                        // Copying sets the other field, which fires its own watcher. That watcher
                        // finds equal text and stops, so the two watchers do not call each other
                        // forever.
                        if(!current12Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_1_2)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_1_2) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current11Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_1_1)).getText().toString();
                        if(!current11Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_1_1)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_2_1) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current22Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_2_2)).getText().toString();
                        if(!current22Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_2_2)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_2_2) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current21Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_2_1)).getText().toString();
                        if(!current21Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_2_1)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_3_1) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current32Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_3_2)).getText().toString();
                        if(!current32Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_3_2)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_3_2) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current31Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_3_1)).getText().toString();
                        if(!current31Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_3_1)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_4_1) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current42Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_4_2)).getText().toString();
                        if(!current42Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_4_2)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        ( (EditText)settingsActivity.findViewById(R.id.cont_set_point_4_2) ).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String current41Text =
                                ((EditText)settingsActivity.findViewById(R.id.cont_set_point_4_1)).getText().toString();
                        if(!current41Text.contentEquals(charSequence)) {
                            ((EditText)settingsActivity.findViewById(R.id.cont_set_point_4_1)).setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

    }

    /**
     * Sends the edit mode message at once and posts itself again 30 s later, so the message
     * repeats until removeCallbacks. A repeat call first cancels the pending runnable, so only one
     * chain runs. new Handler() binds to the calling thread's Looper, so this must be called from
     * a Looper thread.
     */
    private void scheduleSendCalibrateFrameAnglePacket() {
        settingsActivity.sendMessageToServices(IOHelper.FRAME_ANGLE_EDIT_MODE, "");
        if(calibrateFrameAngleHandler == null) {
            calibrateFrameAngleHandler = new Handler();
        } else {
            calibrateFrameAngleHandler.removeCallbacks(calibrateFrameAngleRunnable);
        }
        calibrateFrameAngleRunnable = () -> {
            scheduleSendCalibrateFrameAnglePacket();
        };
        calibrateFrameAngleHandler.postDelayed(calibrateFrameAngleRunnable, 30000);
    }

    /**
     * Cancels the keep-alive and nulls the handler, which also turns off frame angle sends in
     * applyCalibration and the spinner listener. It interrupts the all-angles thread and, on the
     * troubleshoot calibration layout of a pin system, sends the edit mode reset after 200 ms.
     */
    public void removeCallbacks() {
        if(calibrateFrameAngleHandler != null) {
            calibrateFrameAngleHandler.removeCallbacks(calibrateFrameAngleRunnable);
            calibrateFrameAngleHandler = null;
        }
        if(frameAngleSettingsThread != null) {
            frameAngleSettingsThread.interrupt();
        }
        if(settingsActivity.layout.equals(settingsActivity.getString(R.string.troubleshoot_calibration))) {
            if(settingsActivity.isPinSystem()) {
                resetFrameAngleEditMode();
            }
        }
    }

    /**
     * With at least one cycle it asks to save, with "Span" or "Zero" in the text and the dialog
     * tag "learn-zero-done"; with no cycles it only shows an alert.
     */
    public void learnZeroDoneClick() {
        if(learnZeroCycles > 0) {
            String which;
            if(learningSpan)
                which = "Span";
            else
                which = "Zero";
            settingsActivity.dialogUtil.showAlertQuestion("Are You Sure You Want To Save The " + which + " Curve?",
                    "SAVE", "CANCEL", "learn-zero-done");
        } else {
            settingsActivity.dialogUtil.showAlert("No Cycles Recorded", "OK", 40, null, false);
        }
    }

    /**
     * Tells the services to set up the learn buffer, swaps to the learn view and resets the cycle
     * count. meterLearningZero is set last, which turns on the load state handling in polling. The
     * cached load state is not reset here; learnZeroExit resets it through resetLearnZeroValues.
     */
    private void startLearnZero() {
        settingsActivity.sendMessageToServices(IOHelper.INIT_LEARN_DATA_BUFFER, "");
        settingsActivity.findViewById(R.id.main_calibration).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.learn_zero).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.calibration_view_change_button).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.learn_zero_button).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.learn_span_button).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.containers_button).setVisibility(View.INVISIBLE);
        displayLearnZeroViews(View.VISIBLE);
        justEnteredLearnZero = true;
        learnZeroCycles = 0;
        String learnZeroCyclesText = "" + learnZeroCycles;
        ((TextView) settingsActivity.findViewById(R.id.learn_zero_cycles)).setText(learnZeroCyclesText);
        meterLearningZero = true;
    }

    /**
     * Only switches views and sets containerCorrection; the next poll reads the container block,
     * and unchanged container caches are not rewritten.
     */
    public void startContainerCorrection() {
        settingsActivity.findViewById(R.id.bolton_calibration).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.container_correction).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.calibration_view_change_button).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.learn_zero_button).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.learn_span_button).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.containers_button).setVisibility(View.INVISIBLE);
        containerCorrection = true;
    }

    /**
     * Asks the services to build the curve. It sets showingProcessing so that load state changes
     * stop being handled, then starts the timer chain 12 s later. Zero path: step 1 stores the
     * curve, then 3 s to step 5, then 3 s to exit, 18 s in all. Span path: steps 3, 4 and 6, then
     * exit, 30 s in all.
     */
    public void learnZeroDone() {
        settingsActivity.sendMessageToServices(IOHelper.LEARN_CURVE, "");
        showingProcessing = true;
        displayLearnZeroViews(View.INVISIBLE);
        displayLearnZeroSpinner();
        String learningCurve;
        int instructionID;
        if(learningSpan) {
            learningCurve = settingsActivity.getResources().getString(R.string.learn_span_creating_curve);
            instructionID = PROCESSING_CURVE_DATA_INSTRUCTION_ID;
        }
        else {
            learningCurve = settingsActivity.getResources().getString(R.string.learn_zero_creating_curve);
            instructionID = STORING_ZERO_CURVE_INSTRUCTION_ID;
        }

        settingsActivity.updateTextView(R.id.learn_zero_instruction, learningCurve);
        learnZeroInstructionTimer = new Timer();
        learnZeroInstructionTimer.schedule(new displayLearnZeroInstructionTask(instructionID), 12000);
    }

    /**
     * End of a learn run. It restores the buttons, hides the spinner and clears the learn flags
     * and counters. It is reached from the timer chain on the UI thread and does not cancel
     * learnZeroInstructionTimer.
     */
    public void learnZeroExit() {
        settingsActivity.findViewById(R.id.main_calibration).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.learn_zero).setVisibility(View.INVISIBLE);
        settingsActivity.findViewById(R.id.calibration_view_change_button).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.learn_zero_button).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.learn_span_button).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.containers_button).setVisibility(View.VISIBLE);
        settingsActivity.findViewById(R.id.learn_zero_spinner).setVisibility(View.INVISIBLE);
        meterLearningZero = false;
        learningSpan = false;
        resetLearnZeroValues();
    }

    /**
     * Posted to the UI thread, so both timer tasks and polling code can call it.
     */
    private void displayLearnZeroViews(int visibility) {
        settingsActivity.runOnUiThread(() -> {
            settingsActivity.findViewById(R.id.abort_learn_zero).setVisibility(visibility);
            settingsActivity.findViewById(R.id.done_learn_zero).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_arm_angle).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_fork_angle).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_cycles).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_arm_angle_label).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_fork_angle_label).setVisibility(visibility);
            settingsActivity.findViewById(R.id.learn_zero_cycles_label).setVisibility(visibility);
        });
    }

    /**
     * Clears the counters and flags of one run. The load state cache goes back to
     * Integer.MIN_VALUE so the next run handles the first state it sees. meterLearningZero and
     * learningSpan are left to the callers.
     */
    public void resetLearnZeroValues() {
        currentLoadState = Integer.MIN_VALUE;
        learnZeroCycles = 0;
        justEnteredLearnZero = false;
        showingProcessing = false;
        learnZeroCycleError = false;
        reachedTopOfWeighingWindow = false;
        learnZeroReachedForkAnglePeak = false;
    }

    private void displayLearnZeroSpinner() {
        settingsActivity.runOnUiThread(() -> settingsActivity.findViewById(R.id.learn_zero_spinner).setVisibility(View.VISIBLE));
    }

    /**
     * Stores the confirmed max capacity, then asks for the calibration weight. The unit label
     * comes from the config byte mapped to an index in the units array.
     */
    public void learnSpanSetMaxCapacity() {
        learnSpanMax = currentSpanCalUp;
        int units = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS,
                settingsActivity.getMeterData());
        units = SettingsActivity.getUnitsIndex(units);
        String[] unitsArr = settingsActivity.getResources().getStringArray(R.array.units);
        settingsActivity.dialogUtil.showEditTextDialog("Enter Calibration Weight ("
                + unitsArr[units] + ")", "Next", "Abort", "",
                "learn-span-set-calibration-weight");
        if (settingsActivity.alertDialog != null) {
            settingsActivity.alertDialog.dismiss();
        }
    }

    /**
     * The weight must be integer text, or Integer.parseInt throws a NumberFormatException.
     * learningSpan is set after startLearnZero, so the instruction texts switch to "SPAN" from
     * then on.
     */
    public void learnSpanSetCalibrationWeight(String weight) {
        learnSpanCal = Integer.parseInt(weight);
        settingsActivity.sendMessageToServices(IOHelper.SET_LEARN_SPAN_CALIBRATION, "" + learnSpanMax + "," + learnSpanMax);
        startLearnZero();
        settingsActivity.dialogUtil.showAlert("Bring Forks to Lowest Possible Fork Angle Position",
                "Ready!", 40, null, false);
        learningSpan = true;
        if (settingsActivity.alertDialog != null) {
            settingsActivity.alertDialog.dismiss();
        }
    }

    /**
     * Shared by the learn zero and learn span buttons, told apart by the button text. The frame
     * angle at offset 33 is in tenths and must lie within -2.0 to 2.0 inclusive: a raw -20 passes,
     * while a raw 25, which is 2.5, is refused.
     */
    public void learnZero(String buttonText) {
        double frameAngle = IOHelper.threeBytesToInt(33, settingsActivity.getMeterData()) / 10.0;
        if(!(frameAngle >= -2 && frameAngle <= 2)) {
            settingsActivity.dialogUtil.showAlert("Position Frame Angle To Between -2° and 2°", "OK", 40,
                    null, false);
        } else {
            if(buttonText.equals(settingsActivity.getResources().
                    getString(R.string.calibration_button_learn_zero))) {
                startLearnZero();
                settingsActivity.dialogUtil.showAlert("Remove Cart From Forks To Begin Learn Zero", "OK", 40,
                        "remove-cart", false);
            } else {
                // Uses the polled cached values, so at least one poll must have run. Span up 5000
                // with span down 4990 is refused.
                if(currentSpanCalUp != currentSpanCalDn) {
                    settingsActivity.dialogUtil.showAlert("SpanCalUp and SpanCalDn must be the same for Learn Span",
                            "OK", 40, null, false);
                } else {
                    int units = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, settingsActivity.getMeterData());
                    units = SettingsActivity.getUnitsIndex(units);
                    String[] unitsArr = settingsActivity.getResources().getStringArray(R.array.units);
                    settingsActivity.dialogUtil.showAlertQuestion("Max Capacity Of Scale: "
                            + currentSpanCalUp + " ("
                            + unitsArr[units] + ")", "CONFIRM", "ABORT", "learn-span-set-max-capacity");
                }
            }
        }
    }

    /**
     * Runs every container span correction through checkContSpanCorText before applyCalibration
     * reads them.
     */
    private void checkAllContSpanCorEditTexts() {
        int [] editTextIds = new int[] {
                R.id.cont_span_cor_up_1, R.id.cont_span_cor_up_2, R.id.cont_span_cor_up_3,
                R.id.cont_span_cor_up_4, R.id.cont_span_cor_up_5, R.id.cont_span_cor_dn_1,
                R.id.cont_span_cor_dn_2, R.id.cont_span_cor_dn_3, R.id.cont_span_cor_dn_4,
                R.id.cont_span_cor_dn_5,
        };
        for(int editTextId : editTextIds) {
            checkContSpanCorText(editTextId);
        }
    }

    /**
     * Pads an entry to a dotted number with five characters. "1" becomes "1." and then "1.000";
     * "985" gets a dot after its first digit, "9.85", then "9.850"; "0.98" becomes "0.980". Empty
     * text and text of five or more characters are left alone. Each rewrite waits 100 ms, and any
     * exception is only printed.
     */
    private void checkContSpanCorText(int editTextId) {
        try {
            StringBuilder currentEditTextValue = new StringBuilder(((EditText)settingsActivity.findViewById(
                    editTextId)).getText().toString());
            if(currentEditTextValue.length() > 0) {
                if(!currentEditTextValue.toString().contains(".")) {
                    currentEditTextValue = new StringBuilder(currentEditTextValue.substring(0, 1) + "."
                            + currentEditTextValue.substring(1));
                }
                if(currentEditTextValue.length() < 5) {
                    int zerosToAppend = 5 - currentEditTextValue.length();
                    for(int i = 0; i < zerosToAppend; i++) {
                        currentEditTextValue.append("0");
                    }
                    settingsActivity.updateEditText(editTextId, currentEditTextValue.toString());
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the fields of both modes, so the bolt-on and container fields are filled with "0"
     * whichever mode is active.
     */
    private void checkEditTextsForZero() {
        int[] editTextIds = new int[] {
                R.id.cont_set_point_1_1,
                R.id.cont_set_point_2_1,
                R.id.cont_set_point_3_1,
                R.id.cont_set_point_4_1,
                R.id.cont_zero_cor_up_1,
                R.id.cont_zero_cor_dn_1,
                R.id.cont_span_cor_up_1,
                R.id.cont_span_cor_dn_1,
                R.id.cont_zero_cor_up_2,
                R.id.cont_zero_cor_dn_2,
                R.id.cont_span_cor_up_2,
                R.id.cont_span_cor_dn_2,
                R.id.cont_zero_cor_up_3,
                R.id.cont_zero_cor_dn_3,
                R.id.cont_span_cor_up_3,
                R.id.cont_span_cor_dn_3,
                R.id.cont_zero_cor_up_4,
                R.id.cont_zero_cor_dn_4,
                R.id.cont_span_cor_up_4,
                R.id.cont_span_cor_dn_4,
                R.id.cont_zero_cor_up_5,
                R.id.cont_zero_cor_dn_5,
                R.id.cont_span_cor_up_5,
                R.id.cont_span_cor_dn_5,
                R.id.span_cal_up,
                R.id.span_cal_dn,
                R.id.smpl_dev_up,
                R.id.smpl_dev_dn,
                R.id.zero_cal_up,
                R.id.zero_cal_dn,
                R.id.zero_cor_up,
                R.id.zero_cor_dn,
                R.id.span_cor_up,
                R.id.span_cor_dn
        };
        // The background caller waits until the UI thread has filled the empty fields. The finally
        // releases the latch even if the loop throws. When called on the UI thread, runOnUiThread
        // runs the block at once, so the wait returns immediately.
        CountDownLatch filled = new CountDownLatch(1);
        settingsActivity.runOnUiThread(() -> {
            try {
                for(int editTextId : editTextIds) {
                    EditText et = (EditText) settingsActivity.findViewById(editTextId);
                    if(et.getText().toString().equals("")) {
                        et.setText("0");
                    }
                }
            } finally {
                filled.countDown();
            }
        });
        try {
            filled.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs an apply: the check in onPreExecute on the UI thread, applyCalibration off it, then the
     * loading dialog is dismissed.
     */
    @SuppressLint("StaticFieldLeak")
    private class ApplyCalibrationAsyncTask extends AsyncTask<Void, Void, Void> {

        ApplyCalibrationAsyncTask() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Skips the apply exactly when edit mode is active and the frame angle is 0. This
                // matches the refusal in onPreExecute. Otherwise it waits 1 s, then applies.
                if(calibrateFrameAngleHandler == null || currentFrameAngle != 0) {
                    Thread.sleep(1000);
                    applyCalibration();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismissing is wrapped because no loading dialog is shown when onPreExecute
                // refused; any failure is only printed.
                settingsActivity.dialogUtil.dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The refusal case shows an alert instead of the loading dialog, and doInBackground
            // still runs.
            if(settingsActivity.findViewById(R.id.frame_angle_calibration).getVisibility() == View.VISIBLE &&
                    currentFrameAngle == 0) {
                settingsActivity.dialogUtil.showAlert("Frame Angle not programmable when zero",
                        "OK", 40, null, false);
            } else {
                settingsActivity.dialogUtil.showLoadingDialog("Applying Changes");
            }
        }
    }

    /**
     * Fires 3 s after PROCESSING on a Timer thread, and does all its work on the UI thread.
     */
    private class hideLearnZeroProcessingTask extends TimerTask {

        @Override
        public void run() {
            settingsActivity.runOnUiThread(() -> {
                showingProcessing = false;
                learnZeroCycles++;
                settingsActivity.findViewById(R.id.learn_zero_spinner).setVisibility(View.INVISIBLE);
                String learnZeroCyclesText = "" + learnZeroCycles;
                ((TextView) settingsActivity.findViewById(R.id.learn_zero_cycles)).setText(learnZeroCyclesText);
                String direction = "Raise";
                if(learnZeroReachedForkAnglePeak) {
                    direction = "Lower";
                }
                settingsActivity.dialogUtil.showAlert(direction + " Forks Approximately 1 Degree", "Ready!",
                        40, null, false);
                // The cache is reset last, so the next poll hands the current load state to the
                // state machine again now that showingProcessing is false.
                currentLoadState = Integer.MIN_VALUE;
            });
        }
    }


    /**
     * One step of the save chain. Each step updates the instruction text and schedules the next
     * step on a new Timer, until step 7 falls through to learnZeroExit.
     */
    private class displayLearnZeroInstructionTask extends TimerTask {

        int instructionStep;

        private displayLearnZeroInstructionTask(int instructionStep) {
            this.instructionStep = instructionStep;
        }

        @Override
        public void run() {
            settingsActivity.runOnUiThread(() -> {
                if(instructionStep == 1) {
                    settingsActivity.sendMessageToServices(IOHelper.STORE_ZERO_CURVE, "");
                    rescheduleTask(R.string.learn_zero_storing_curve, 5, 3000);
                } else if(instructionStep == 5) {
                    rescheduleTask(R.string.learn_zero_successful, 7, 3000);
                    settingsActivity.findViewById(R.id.learn_zero_spinner).setVisibility(View.INVISIBLE);
                } else if(instructionStep == 3) {
                    // Double division: learnSpanMax 5000 and weight 2500 give 2.0 * 65536 =
                    // 131072.0, sent as "131072.0". A weight of 0 gives Infinity, or NaN when
                    // learnSpanMax is also 0.
                    double spanRatio = (double)learnSpanMax / learnSpanCal * Math.pow(2, 16);
                    settingsActivity.sendMessageToServices(IOHelper.PROCESS_SPAN_CURVE, "" + spanRatio);
                    rescheduleTask(R.string.learn_span_processing_curve_data, 4, 12000);
                } else if(instructionStep == 4) {
                    settingsActivity.sendMessageToServices(IOHelper.STORE_SPAN_CURVE, "");
                    rescheduleTask(R.string.learn_span_storing_curve, 6, 3000);
                } else if (instructionStep == 6){
                    rescheduleTask(R.string.learn_span_successful, 7, 3000);
                    settingsActivity.findViewById(R.id.learn_zero_spinner).setVisibility(View.INVISIBLE);
                }
                else {
                    learnZeroExit();
                }
            });
        }

        /**
         * Called inside the UI-thread block of run(). It shows the message for the step just
         * taken, then schedules instructionID after duration milliseconds.
         */
        void rescheduleTask(int messageID, int instructionID, int duration) {
            learnZeroInstructionTimer = new Timer();
            String learnCurveSuccessful =
                    settingsActivity.getResources().getString(messageID);
            settingsActivity.updateTextView(R.id.learn_zero_instruction, learnCurveSuccessful);
            learnZeroInstructionTimer.schedule(new displayLearnZeroInstructionTask(instructionID),
                    duration);
        }
    }
}
