/*
 * Shows the weight records of the selected profile as a line chart and the body-composition values
 * of one chosen point. onCreateView stores every view in static fields, builds the threshold color
 * lists and fills the toolbar profile spinner, then setupChart and loadMeasurements read the
 * records, plot them by list index and select the last one. Selecting a point goes through
 * selectMeasurement, which fills thresholds and tints the indicator circles via applyLevelColor,
 * then showMeasurementDetails, which writes the texts and toggles the overlay; resetSelection
 * covers "nothing selected" and "no data". The measurements list is index-aligned with the chart's
 * x values, and overlay and connection-text changes are posted to the main looper. onCreateView
 * must run before the static loaders, because they use its views and level lists.
 */
package evmero.amazfitmaster.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ChartEntry;
import unnamed.HeartrateFragment;
import unnamed.Measurement;
import unnamed.MeasurementHelper;
import unnamed.ProfileAdapter;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ScaleReading;
import unnamed.SettingsDatabase;
import unnamed.WeightDB;
import com.github.mikephil.charting.highlight.Highlight;
import android.support.v4.app.Fragment;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Views, level lists and loaded records are static, so the static methods below work without an
 * instance but only after onCreateView has filled those fields; the instance methods handle the
 * menu, the lifecycle and the parameter popup.
 */
public class WeightFragment extends Fragment {

    /**
     * Chart marker that differs from the library marker only in an offset that centers it on the
     * highlighted point.
     */
    public static class CustomMarkerView extends MarkerView {
        public MPPointF offset;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public void refreshContent(Entry entry2, Highlight highlight) {
            super.refreshContent(entry2, highlight);
        }

        @Override
        public MPPointF getOffset()
        {
            // The offset is computed on the first call and cached; halves use integer division, so
            // a 201 by 80 marker gets (-100, -40), and later size changes do not alter it.
            if (offset == null)
            {
                offset = new MPPointF(-(getWidth() / 2), -(getHeight() / 2));
            }

            return offset;
        }
    }

    //view
    public static LineChart chart;
    /**
     * Header line: date and weight of the selection, or a prompt or no-data message from
     * resetSelection.
     */
    public static TextView summaryText;

    public static TextView moistureValue;
    public static TextView impedanceValue;
    public static TextView muscleValue;
    public static TextView muscleUnit;
    public static TextView boneMassValue;
    public static TextView boneMassUnit;
    public static TextView visceralFatValue;
    public static TextView fatRateValue;
    public static TextView bmiValue;
    public static TextView bmrValue;

    /**
     * Indicator circles whose background applyLevelColor tints; they are hidden when no
     * body-composition data is shown.
     */
    public static View moistureCircle;
    public static View muscleCircle;
    public static View boneMassCircle;
    public static View fatRateCircle;
    public static View visceralCircle;
    public static View bmiCircle;
    public static View bmrCircle;

    public static TextView connectionState;
    public static LinearLayout blocksInfo;
    public static View overlayBlock;
    public static TextView overlayText;
    public static TextView overlaySubtext;
    public static ImageView editButton;
    public static ImageView deleteButton;
    public static ImageView dateIcon;

    /**
     * Application context from the hosting activity, set in onCreateView; it is used for strings
     * and to start activities, and because it is not an activity, those intents carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;
    public static Spinner profileSpinner;
    /**
     * False until the spinner's first selection callback has run; that first callback only sets
     * it, so the initial selection does not load the records a second time.
     */
    public static boolean spinnerReady;

    /**
     * Built in onCreateView and ordered by ascending limit: each ChartEntry holds a color and a
     * label, and selectMeasurement overwrites the limit of every entry but the last with the
     * selected record's thresholds.
     */
    public static ArrayList<ChartEntry> fatRateLevels;
    public static ArrayList<ChartEntry> visceralLevels;
    public static ArrayList<ChartEntry> muscleLevels;
    public static ArrayList<ChartEntry> boneLevels;
    public static ArrayList<ChartEntry> weightLevels;
    public static ArrayList<ChartEntry> bmiLevels;
    public static ArrayList<ChartEntry> bmrLevels;

    /**
     * Record behind the highlighted chart point, or null; the edit, delete and block click
     * handlers act on it.
     */
    public static Measurement selectedMeasurement;
    /**
     * The chart entry at x = i plots measurements.get(i); the axis formatter and selectMeasurement
     * both rely on this pairing.
     */
    public static ArrayList<Measurement> measurements = new ArrayList<>();

    /**
     * Clears the selection and shows either a "choose a point" prompt when records exist or the
     * no-data state. It is reached from the chart's nothing-selected callback, from
     * loadMeasurements on an empty result and from refreshSelected. appContext must already be
     * set.
     */
    public static void resetSelection()
    {
        selectedMeasurement = null;

        if (measurements != null && measurements.size() > 0)
        {
            if (summaryText != null)
            {
                summaryText.setText(R.string.choose_point);
            }

            if (blocksInfo != null)
            {
                blocksInfo.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (summaryText != null)
            {
                summaryText.setText(R.string.no_data);
            }

            // The overlay change is posted to the main thread, so it appears after these direct
            // text and visibility changes.
            showOverlayText(appContext.getString(R.string.no_data));

            if (blocksInfo != null)
            {
                blocksInfo.setVisibility(View.INVISIBLE);
            }
        }

        // With no selection there is nothing to edit or delete.
        if (editButton != null)
        {
            editButton.setVisibility(View.INVISIBLE);
        }

        if (deleteButton != null)
        {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets interaction, a theme-dependent marker, the selection listener and the axes once per
     * chart; setChartData supplies the data separately.
     */
    public static void setupChart(LineChart chart)
    {
        //init
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);
        // Only double-tap zoom is turned off; pinch zoom and drag stay enabled.
        chart.setDoubleTapToZoomEnabled(false);
        chart.setNoDataText(appContext.getString(R.string.no_data));

        //marker
        MarkerView markerView;

        // The marker layout follows MainActivity's light or dark theme flag.
        if (MainActivity.lightTheme)
        {
            markerView = new CustomMarkerView(appContext, R.layout.weight_light_marker_view_layout);
        }
        else
        {
            markerView = new CustomMarkerView(appContext, R.layout.weight_dark_marker_view_layout);
        }

        chart.setMarker(markerView);

        //listener
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight)
            {
                // Tapping a point goes through selectMeasurement; tapping empty space, or the
                // highlight being cleared, goes back to the prompt.
                selectMeasurement(entry);
            }

            @Override
            public void onNothingSelected()
            {
                resetSelection();
            }
        });

        //legend
        Legend l = chart.getLegend();
        l.setEnabled(false);

        l.setTextColor(MainActivity.textColor);

        //x-axis
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);

        xl.setTextColor(MainActivity.textColor);
        xl.setValueFormatter(new IAxisValueFormatter()
        {
            public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // x values are indices into measurements, so only 0 up to size-1 get a label and
                // other axis positions print nothing. The int cast truncates, so 2.7 labels the
                // third record.
                if (value >= 0 && value < measurements.size())
                {
                    // time is stored in seconds; multiplying by 1000 gives the milliseconds that
                    // Date expects.
                    long calcValue = measurements.get((int)value).time;
                    calcValue *= 1000L;

                    return dateFormat.format(new Date(calcValue));
                }

                return "";
            }
        });

        //left y-axis
        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setDrawGridLines(false);

        leftAxis.setTextColor(MainActivity.textColor);
        leftAxis.setEnabled(true);

        //right y-axis
        YAxis rightAxis = chart.getAxisRight();

        rightAxis.setDrawGridLines(false);
        // Only the left axis shows values.
        rightAxis.setEnabled(false);
    }

    /**
     * Writes the header and every value field for one record directly; the value views are used
     * without null checks, so onCreateView must have run. Weight, muscle and bone mass are
     * converted to pounds when distanceUnit is 1; moisture, fat rate, BMI, BMR, visceral fat and
     * impedance are shown as stored.
     */
    public static void showMeasurementDetails(Measurement record)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

        long calcValue = record.time;
        calcValue *= 1000L;

        String dateText = dateFormat.format(new Date(calcValue));
        String units = MainService.context.getString(R.string.kg);

        // distanceUnit 1 means pounds; any other value shows kilograms.
        if (MainService.settings.distanceUnit == 1)
        {
            units = MainService.context.getString(R.string.lbs);
        }

        float convValue1 = record.weight;

        if (MainService.settings.distanceUnit == 1)
        {
            convValue1 = AppUtils.toPounds(convValue1);
        }

        // Weight is cut, not rounded, to two decimals: 72.456 becomes 7245.6, floor gives 7245,
        // and dividing by 100.0 gives 72.45.
        summaryText.setText(dateText + " \u2014 " + (Math.floor(convValue1 * 100.0f) / 100.0) + " " + units);

        // The full body composition is shown only when impedance is neither an error value nor -1
        // nor 0; the weight header is written in every case.
        if (!ScaleReading.isErrorValue(record.impedance) && record.impedance != -1 && record.impedance != 0)
        {
            hideOverlay();
            // String.format uses the default locale, which may write a comma as the decimal
            // separator; replace turns "23,5" into "23.5", so every locale shows a dot.
            moistureValue.setText("" + String.format("%.1f", record.moisture).replace(",", "."));
            impedanceValue.setText(record.impedance + "");

            float convValue2 = record.muscle;

            if (MainService.settings.distanceUnit == 1)
            {
                convValue2 = AppUtils.toPounds(convValue2);
            }

            float convValue3 = record.boneMass;

            if (MainService.settings.distanceUnit == 1)
            {
                convValue3 = AppUtils.toPounds(convValue3);
            }


            muscleValue.setText("" + String.format("%.1f", convValue2).replace(",", "."));
            muscleUnit.setText(units);

            boneMassValue.setText("" + String.format("%.1f", convValue3).replace(",", "."));
            boneMassUnit.setText(units);
            visceralFatValue.setText("" + record.visceralFat);
            fatRateValue.setText("" + String.format("%.1f", record.fatRate).replace(",", "."));

            bmiValue.setText("" + String.format("%.1f", record.bmi).replace(",", "."));
            bmrValue.setText("" + record.bmr);

            if (moistureCircle != null)
            {
                moistureCircle.setVisibility(View.VISIBLE);
            }

            if (muscleCircle != null)
            {
                muscleCircle.setVisibility(View.VISIBLE);
            }

            if (boneMassCircle != null)
            {
                boneMassCircle.setVisibility(View.VISIBLE);
            }

            if (fatRateCircle != null)
            {
                fatRateCircle.setVisibility(View.VISIBLE);
            }

            if (visceralCircle != null)
            {
                visceralCircle.setVisibility(View.VISIBLE);
            }

            if (bmiCircle != null)
            {
                bmiCircle.setVisibility(View.VISIBLE);
            }

            if (bmrCircle != null)
            {
                bmrCircle.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Error impedance and zero impedance each get their own overlay message. Any other
            // value reaching this branch, such as -1 when isErrorValue does not flag it, hides the
            // overlay and only dashes the fields. The unit labels keep their previous text.
            if (ScaleReading.isErrorValue(record.impedance))
            {
                showOverlay(appContext.getString(R.string.no_data), appContext.getString(R.string.fail_measure_impedance));
            }
            else
            if (record.impedance == 0)
            {
                showOverlay(appContext.getString(R.string.no_data), appContext.getString(R.string.no_impedance));
            }
            else
            {
                hideOverlay();
            }

            moistureValue.setText("-");
            impedanceValue.setText("-");

            muscleValue.setText("-");

            boneMassValue.setText("-");

            visceralFatValue.setText("-");
            fatRateValue.setText("-");

            bmiValue.setText("-");
            bmrValue.setText("-");

            // GONE rather than INVISIBLE, so the hidden circles take no space.
            if (moistureCircle != null)
            {
                moistureCircle.setVisibility(View.GONE);
            }

            if (muscleCircle != null)
            {
                muscleCircle.setVisibility(View.GONE);
            }

            if (boneMassCircle != null)
            {
                boneMassCircle.setVisibility(View.GONE);
            }

            if (fatRateCircle != null)
            {
                fatRateCircle.setVisibility(View.GONE);
            }

            if (visceralCircle != null)
            {
                visceralCircle.setVisibility(View.GONE);
            }

            if (bmiCircle != null)
            {
                bmiCircle.setVisibility(View.GONE);
            }

            if (bmrCircle != null)
            {
                bmrCircle.setVisibility(View.GONE);
            }
        }

        // Blocks, edit and delete become visible for any shown record, whether or not its
        // composition data passed the impedance test.
        if (blocksInfo != null)
        {
            blocksInfo.setVisibility(View.VISIBLE);
        }

        if (editButton != null)
        {
            editButton.setVisibility(View.VISIBLE);
        }

        if (deleteButton != null)
        {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public static void selectMeasurement(Entry entry2)
    {
        // The entry's x is the list index set in loadMeasurements, so the cast picks the matching
        // record. The level lists from onCreateView must exist. Details are shown after the
        // impedance check whether it passes or not; when it fails, the circles keep the tint of
        // the previous selection.
        selectedMeasurement = measurements.get((int) entry2.getX());

        //values
        if (ScaleReading.isValidValue(selectedMeasurement.impedance))
        {
            // A moistureP0 of -1 marks thresholds that are not computed yet. They are filled from
            // the record's profile and written back with WeightDB.updateRow, so later selections
            // skip this step. If the profile is not found, the -1 values are used as they are.
            if (selectedMeasurement.moistureP0 == -1)
            {
                ProfileItem profile = ProfileRepository.getProfile(selectedMeasurement.profile);

                if (profile != null)
                {
                    MeasurementHelper.fillBodyComposition(profile, selectedMeasurement);
                    WeightDB.updateRow(selectedMeasurement);
                }
            }

            // The shared lists are overwritten on each passing selection. weightLevels is the list
            // used for moisture. Each list gets one limit fewer than it has entries, and its last
            // entry serves as the fallback.
            weightLevels.get(0).limit = selectedMeasurement.moistureP0;
            weightLevels.get(1).limit = selectedMeasurement.moistureP1;

            applyLevelColor(moistureCircle, weightLevels, selectedMeasurement.moisture);

            muscleLevels.get(0).limit = selectedMeasurement.muscleP0;
            muscleLevels.get(1).limit = selectedMeasurement.muscleP1;

            applyLevelColor(muscleCircle, muscleLevels, selectedMeasurement.muscle);

            boneLevels.get(0).limit = selectedMeasurement.boneMassP0;
            boneLevels.get(1).limit = selectedMeasurement.boneMassP1;

            applyLevelColor(boneMassCircle, boneLevels, selectedMeasurement.boneMass);

            fatRateLevels.get(0).limit = selectedMeasurement.fatRateP0;
            fatRateLevels.get(1).limit = selectedMeasurement.fatRateP1;
            fatRateLevels.get(2).limit = selectedMeasurement.fatRateP2;
            fatRateLevels.get(3).limit = selectedMeasurement.fatRateP3;

            applyLevelColor(fatRateCircle, fatRateLevels, selectedMeasurement.fatRate);

            visceralLevels.get(0).limit = selectedMeasurement.visceralFatP0;
            visceralLevels.get(1).limit = selectedMeasurement.visceralFatP1;

            applyLevelColor(visceralCircle, visceralLevels, selectedMeasurement.visceralFat);

            // BMR has a single threshold: below bmrP0 picks the goal-not-reached color, and
            // anything else picks goal-reached.
            bmrLevels.get(0).limit = selectedMeasurement.bmrP0;

            applyLevelColor(bmrCircle, bmrLevels, selectedMeasurement.bmr);

            bmiLevels.get(0).limit = selectedMeasurement.bmiP0;
            bmiLevels.get(1).limit = selectedMeasurement.bmiP1;
            bmiLevels.get(2).limit = selectedMeasurement.bmiP2;

            applyLevelColor(bmiCircle, bmiLevels, selectedMeasurement.bmi);
        }

        //details
        showMeasurementDetails(selectedMeasurement);
    }

    /**
     * Picks the color of the first level whose limit is above value; the last level is taken
     * regardless of its limit. Example with fat-rate limits 10, 15, 20, 25 and value 22: 22 is not
     * below 10, 15 or 20 but is below 25, so index 3, the above-average color, is used, while 30
     * falls through to index 4. A value equal to a limit counts as not below it.
     */
    public static void applyLevelColor(View circle, ArrayList<ChartEntry> levels, float value)
    {
        // -1 means "not chosen yet"; with an empty list it stays -1, which as an ARGB int is
        // opaque white.
        int color = -1;

        for (int i = 0; i < levels.size(); i++)
        {
            ChartEntry level = levels.get(i);

            if (color == -1 && (i == (levels.size() - 1) || value < level.limit))
            {
                color = level.color;
            }
        }

        // SRC_OVER draws the chosen color over the circle's background drawable, tinting it.
        circle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
    }

    public static void setConnectionText(String text)
    {
        final String FText = text;
        // Views may only be changed on the main thread, so the update is posted there and this can
        // be called from any thread; it is skipped while the view has not been created.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            public void run()
            {
                if (connectionState != null)
                {
                    connectionState.setText(FText);
                }
            }
        });
    }

    public static void hideOverlay()
    {
        // Hiding is expressed as a null text.
        showOverlay(null, null);
    }

    public static void showOverlayText(String text)
    {
        showOverlay(text, null);
    }

    public static void showOverlay(final String text, final String subtext)
    {
        // Posted like setConnectionText, so callers on other threads may use it, and the change
        // lands after current main-thread work. A null text hides the block, the text and the
        // subtext; otherwise the block and text are shown, and the subtext appears only when one
        // is given.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            public void run()
            {
                if (text == null)
                {
                    if (overlayBlock != null)
                    {
                        overlayBlock.setVisibility(View.GONE);
                    }

                    if (overlayText != null)
                    {
                        overlayText.setVisibility(View.GONE);
                    }

                    if (overlaySubtext == null)
                    {
                        return;
                    }

                    overlaySubtext.setVisibility(View.GONE);
                    return;
                }

                if (overlayBlock != null)
                {
                    overlayBlock.setVisibility(View.VISIBLE);
                }

                if (overlayText != null)
                {
                    overlayText.setVisibility(View.VISIBLE);
                }

                if (overlaySubtext == null)
                {
                    return;
                }

                if (overlayText != null)
                {
                    overlayText.setText(text);
                }

                if (subtext != null)
                {
                    overlaySubtext.setVisibility(View.VISIBLE);
                    overlaySubtext.setText(subtext);
                }
                else
                {
                    overlaySubtext.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds measurements and the chart for settings.weightProfileId, then selects the last
     * record returned, or resets when there is none. It returns early while onCreateView has not
     * yet assigned the chart.
     */
    public static void loadMeasurements()
    {
        //return
        if (chart == null)
        {
            return;
        }

        //init
        measurements.clear();

        // measurements was cleared just before, so list indices and chart x values both start at
        // 0.
        ArrayList<Entry> weightEntries = new ArrayList<>();
        ArrayList<Measurement> favorites = WeightDB.getRecords(0L, MainService.settings.weightProfileId);

        // When getRecords returns null, the list stays empty and neither selection nor reset runs;
        // the chart still receives an empty data set.
        if (favorites != null)
        {
            for (int i = 0; i < favorites.size(); i++)
            {
                Measurement record = favorites.get(i);
                measurements.add(record);

                float convWeight = record.weight;

                if (MainService.settings.distanceUnit == 1)
                {
                    convWeight = AppUtils.toPounds(convWeight);
                }

                // x is the entry count before adding, giving 0, 1, 2, ... in step with
                // measurements; y is the weight in the display unit.
                weightEntries.add(new Entry(weightEntries.size(), convWeight));
            }

            if (favorites.size() > 0)
            {
                // The record is selected and its details shown before the chart data is set.
                selectMeasurement(weightEntries.get(weightEntries.size() - 1));
            }
            else
            {
                resetSelection();
            }
        }

        //set data
        setChartData(weightEntries);
    }

    /**
     * Redraws the texts of the current selection without recomputing thresholds or circle colors;
     * with no selection it falls back to resetSelection.
     */
    public static void refreshSelected()
    {
        if (selectedMeasurement != null)
        {
            showMeasurementDetails(selectedMeasurement);
        }
        else
        {
            resetSelection();
        }
    }

    /**
     * Replaces the chart's data with one styled line set and moves the viewport toward the newest
     * points.
     */
    public static void setChartData(ArrayList<Entry> weightEntries)
    {
        LineDataSet set1;
        int firstEntryCount = weightEntries.size();

        //init
        set1 = new LineDataSet(weightEntries, "DataSet 1");
        set1.setColor(MainActivity.moduleWeightDark);
        set1.setLineWidth(2f);
        set1.setDrawCircles(true);
        set1.setCircleRadius(6f);
        set1.setCircleHoleRadius(3.5f);
        set1.setCircleColor(MainActivity.moduleWeightDark);
        set1.setCircleColorHole(Color.WHITE);
        set1.setHighLightColor(appContext.getResources().getColor(R.color.none));
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawValues(false);

        LineData data;
        data = new LineData(set1);

        // The entry count drives the zoom. setScaleMinima(count / 10) lets the widest view span
        // about ten points: 50 entries give a minimum x scale of 5, showing a fifth of the range.
        // Below ten entries the factor is under 1 and everything fits.
        float scaleX = firstEntryCount;

        //update
        chart.setData(data);
        // The false argument keeps the selection listener from firing.
        chart.highlightValue(scaleX, 0, false);

        chart.fitScreen();
        chart.setScaleMinima(scaleX / 10f, 1f);
        chart.moveViewTo(scaleX, 1f, YAxis.AxisDependency.RIGHT);
    }

    /**
     * Fills the toolbar spinner with the stored profiles plus a trailing settings entry, selects
     * the one matching weightProfileId and installs the listener that saves a new choice and
     * reloads. It returns early while settings or appContext are not available.
     */
    public static void updateProfileSpinner()
    {
        //check
        if (MainService.settings == null)
        {
            AppUtils.logDebug("WeightFragment.UpdateProfileSpinner MainService.mSettingsInfo == null");
            return;
        }

        if (appContext == null)
        {
            return;
        }

        //init
        int selectOption = 0;
        List<ProfileItem> selectSpinnerArray = new ArrayList<>();
        ArrayList<ProfileItem> profiles = ProfileRepository.getProfiles();

        //add
        if (profiles != null)
        {
            for (int i = 0; i < profiles.size(); i++)
            {
                ProfileItem profile = profiles.get(i);

                // The main profile is marked by appending " *" to the name of the item that
                // getProfiles returned.
                if (profile.id == MainService.settings.weightMainProfile)
                {
                    profile.name += " *";
                }

                selectSpinnerArray.add(profile);
            }
        }

        //config
        selectSpinnerArray.add(new ProfileItem(-1, appContext.getString(R.string.profiles_settings)));

        // The settings entry carries id -1, the sentinel the listener below tests for; the adapter
        // uses the action bar's themed context so the items match the toolbar.
        ProfileAdapter spinnerAdapter = new ProfileAdapter(MainActivity.actionBar.getThemedContext(), selectSpinnerArray);

        //set
        profileSpinner.setAdapter(spinnerAdapter);

        // If no item matches, selectOption stays 0: the first profile, or the settings entry when
        // there are no profiles.
        for (int q = 0; q < selectSpinnerArray.size(); q++)
        {
            if (selectSpinnerArray.get(q).id == MainService.settings.weightProfileId)
            {
                selectOption = q;
            }
        }

        //listener
        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> partent, View view, int position, long id)
            {
                int id_profile = ((ProfileItem)partent.getItemAtPosition(position)).id;

                // Choosing the settings entry saves nothing: the spinner is moved back to the
                // current profile and the profile settings screen opens. Moving the selection
                // normally fires this listener again, this time with that profile.
                if (id_profile == -1)
                {
                    for (int q = 0; q < selectSpinnerArray.size(); q++)
                    {
                        if (selectSpinnerArray.get(q).id == MainService.settings.weightProfileId)
                        {
                            profileSpinner.setSelection(q);
                            break;
                        }
                    }

                    Intent intent = new Intent(appContext, WeightProfilesSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    return;
                }

                // The choice is stored and persisted before reloading, so loadMeasurements reads
                // the new id.
                MainService.settings.weightProfileId = id_profile;
                SettingsDatabase.updateSettings();

                // The first callback after setup comes from the initial selection and only sets
                // spinnerReady, because onCreateView loads the records itself; every later
                // callback reloads.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (spinnerReady)
                        {
                            loadMeasurements();
                        }
                        else
                        {
                            spinnerReady = true;
                        }
                    }
                });
            }

            public void onNothingSelected(AdapterView<?> partent)
            {
            }
        });

        // The initial selection reaches the listener above and is absorbed by the spinnerReady
        // gate.
        profileSpinner.setSelection(selectOption);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The settings action inflated in onCreateOptionsMenu stays hidden on this screen.
        MenuItem settings = menu.findItem(R.id.toolbar_action_settings);
        settings.setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Order matters. appContext comes first, because the spinner and the level lists need it. Next
     * come the level lists and the views, which selectMeasurement and showMeasurementDetails use.
     * The chart comes last, because loadMeasurements selects a record.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.weight_fragment, container, false);

        //toolbar
        appContext = getActivity().getApplicationContext();

        // The action bar belongs to MainActivity and is shared; it is shown, cleared of its title
        // and tinted with the weight color.
        if (!MainActivity.actionBar.isShowing())
        {
            MainActivity.actionBar.show();
        }

        MainActivity.actionBar.setTitle("");
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleWeight));

        if (MainActivity.statusbarChangeColor)
        {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleWeight);
        }

        // The spinner lives in the activity's toolbar, not in this fragment's layout, which is why
        // onDestroyView hides it again.
        profileSpinner = MainActivity.drawerLayout.findViewById(R.id.toolbar_spinner);

        if (profileSpinner != null)
        {
            profileSpinner.setVisibility(View.VISIBLE);
        }

        // Below API 21 the dropdown is shifted up by 116 pixels.
        if (Build.VERSION.SDK_INT < 21)
        {
            profileSpinner.setDropDownVerticalOffset(-116);
        }

        //init
        spinnerReady = false;
        // spinnerReady was reset just before, so the spinner's first callback is absorbed by the
        // gate.
        updateProfileSpinner();

        //init
        weightLevels = new ArrayList<>();
        // Colors come from the heart-rate zone palette; each list is in ascending limit order, as
        // applyLevelColor expects.
        weightLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.insufficient)));
        weightLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        weightLevels.add(new ChartEntry(HeartrateFragment.zoneColor5, appContext.getString(R.string.good)));

        muscleLevels = new ArrayList<>();
        muscleLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.insufficient)));
        muscleLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        muscleLevels.add(new ChartEntry(HeartrateFragment.zoneColor5, appContext.getString(R.string.good)));

        boneLevels = new ArrayList<>();
        boneLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.insufficient)));
        boneLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        boneLevels.add(new ChartEntry(HeartrateFragment.zoneColor5, appContext.getString(R.string.good)));

        visceralLevels = new ArrayList<>();
        // For visceral fat, lower is better, so the colors run from normal to very high.
        visceralLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        visceralLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.high)));
        visceralLevels.add(new ChartEntry(HeartrateFragment.zoneColor1, appContext.getString(R.string.very_high)));

        fatRateLevels = new ArrayList<>();
        // Five levels but only four limits set per selection; the fifth, high, is the fallback.
        fatRateLevels.add(new ChartEntry(HeartrateFragment.zoneColor6, appContext.getString(R.string.very_low)));
        fatRateLevels.add(new ChartEntry(HeartrateFragment.zoneColor5, appContext.getString(R.string.low)));
        fatRateLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        fatRateLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.above_average)));
        fatRateLevels.add(new ChartEntry(HeartrateFragment.zoneColor1, appContext.getString(R.string.high)));

        bmiLevels = new ArrayList<>();
        bmiLevels.add(new ChartEntry(HeartrateFragment.zoneColor5, appContext.getString(R.string.low)));
        bmiLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.normal)));
        bmiLevels.add(new ChartEntry(HeartrateFragment.zoneColor3, appContext.getString(R.string.slight_obesity)));
        bmiLevels.add(new ChartEntry(HeartrateFragment.zoneColor2, appContext.getString(R.string.obesity)));

        bmrLevels = new ArrayList<>();
        bmrLevels.add(new ChartEntry(HeartrateFragment.zoneColor2, appContext.getString(R.string.goal_not_reached)));
        bmrLevels.add(new ChartEntry(HeartrateFragment.zoneColor4, appContext.getString(R.string.goal_reached)));

        //view
        connectionState = view.findViewById(R.id.connection_state);
        // Without a connection manager the inflated text stays until setConnectionText updates it.
        if (MainService.connectionManager != null)
            connectionState.setText(MainService.connectionManager.getStatusText());

        summaryText = view.findViewById(R.id.weight_time_value);

        impedanceValue = view.findViewById(R.id.impedance);

        moistureValue = view.findViewById(R.id.moisture);
        moistureCircle = view.findViewById(R.id.moisture_circle);

        muscleValue = view.findViewById(R.id.muscle);
        muscleUnit = view.findViewById(R.id.muscle_unit);
        muscleCircle = view.findViewById(R.id.muscle_circle);

        boneMassValue = view.findViewById(R.id.bone_mass);
        boneMassUnit = view.findViewById(R.id.bone_mass_unit);
        boneMassCircle = view.findViewById(R.id.bone_mass_circle);

        visceralFatValue = view.findViewById(R.id.visceral_fat);
        visceralCircle = view.findViewById(R.id.visceral_fat_circle);

        fatRateValue = view.findViewById(R.id.fat_rate);
        fatRateCircle = view.findViewById(R.id.fat_rate_circle);

        bmiValue = view.findViewById(R.id.bmi);
        bmiCircle = view.findViewById(R.id.bmi_circle);

        bmrValue = view.findViewById(R.id.bmr);
        bmrCircle = view.findViewById(R.id.bmr_circle);

        // Each block opens the popup for one parameter, named by a code from 0 to 7 and given the
        // raw stored value, so muscle and bone mass are passed without unit conversion; taps do
        // nothing without a selection.
        RelativeLayout moisture_block = view.findViewById(R.id.moisture_block);

        if (moisture_block != null)
        {
            moisture_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(0, selectedMeasurement.moisture);
                    }
                }
            });
        }

        RelativeLayout impendance_block = view.findViewById(R.id.impedance_block);

        if (impendance_block != null)
        {
            impendance_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(1, selectedMeasurement.impedance);
                    }
                }
            });
        }

        RelativeLayout muscle_block = view.findViewById(R.id.muscle_block);

        if (muscle_block != null)
        {
            muscle_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(2, selectedMeasurement.muscle);
                    }
                }
            });
        }

        RelativeLayout bone_mass_block = view.findViewById(R.id.bone_mass_block);

        if (bone_mass_block != null)
        {
            bone_mass_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(3, selectedMeasurement.boneMass);
                    }
                }
            });
        }

        RelativeLayout visceral_fat_block = view.findViewById(R.id.visceral_fat_block);

        if (visceral_fat_block != null)
        {
            visceral_fat_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(4, selectedMeasurement.visceralFat);
                    }
                }
            });
        }

        RelativeLayout fat_rate_block = view.findViewById(R.id.fat_rate_block);

        if (fat_rate_block != null)
        {
            fat_rate_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(5, selectedMeasurement.fatRate);
                    }
                }
            });
        }

        RelativeLayout bmr_block = view.findViewById(R.id.bmr_block);

        if (bmr_block != null)
        {
            bmr_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(6, selectedMeasurement.bmr);
                    }
                }
            });
        }

        RelativeLayout bmi_block = view.findViewById(R.id.bmi_block);

        if (bmi_block != null)
        {
            bmi_block.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (selectedMeasurement != null)
                    {
                        openParamPopup(7, selectedMeasurement.bmi);
                    }
                }
            });
        }

        blocksInfo = view.findViewById(R.id.blocks_info);

        dateIcon = view.findViewById(R.id.date);
        deleteButton = view.findViewById(R.id.delete_button);
        editButton = view.findViewById(R.id.edit_button);

        // Hidden at start; loadMeasurements below shows them again when records exist.
        if (blocksInfo != null)
        {
            blocksInfo.setVisibility(View.INVISIBLE);
        }

        if (editButton != null)
        {
            editButton.setVisibility(View.INVISIBLE);
        }

        if (deleteButton != null)
        {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        overlayBlock = view.findViewById(R.id.overlay_block);
        overlayText = view.findViewById(R.id.overlay_text);
        // Overlay references used by showOverlay and by openParamPopup's visibility check.
        overlaySubtext = view.findViewById(R.id.overlay_text2);

        //listeners
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // The edit screen receives the record's time, the same value the delete path
                    // uses to remove it.
                    Intent intent = new Intent(appContext, WeightMeasureEditActivity.class);
                    intent.putExtra("time", selectedMeasurement.time);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedMeasurement != null)
                {
                    // One callback serves both buttons; only the positive one deletes the row by
                    // the record's time and then notifies MeasurementHelper with null.
                    DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if (i == DialogInterface.BUTTON_POSITIVE)
                            {
                                WeightDB.removeRow(selectedMeasurement.time);
                                MeasurementHelper.onMeasurementsChanged(null);
                            }
                        }
                    };

                    // The dialog is built on the activity, because a dialog needs an activity
                    // context rather than appContext.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.confirm))
                            .setPositiveButton(getString(R.string.delete), callback)
                            .setNegativeButton(getString(R.string.close), callback).show();
                }
            }
        });

        //theme
        if (MainActivity.lightTheme)
        {
            // Icons follow the theme so they contrast with the background.
            dateIcon.setImageResource(R.drawable.baseline_date_range_black_48dp);
            deleteButton.setImageResource(R.drawable.baseline_delete_black_48dp);
        }
        else
        {
            dateIcon.setImageResource(R.drawable.baseline_date_range_white_48dp);
            deleteButton.setImageResource(R.drawable.baseline_delete_white_48dp);
        }

        //chart
        chart = view.findViewById(R.id.chart1);
        // The chart is configured before loading, so the listener and the axis formatter exist
        // when data arrives.
        setupChart(chart);
        loadMeasurements();

        MeasurementHelper.initialize();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflates the add and settings actions; onPrepareOptionsMenu then hides settings.
        menuInflater.inflate(R.menu.toolbar_menu_add_settings, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The spinner belongs to the activity's toolbar, so it would stay visible on other screens
        // unless hidden here.
        if (profileSpinner != null)
        {
            profileSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Add opens the edit screen with the current profile id under "profile" instead of a time, and
     * settings opens the weight settings. Any other item goes to the superclass, so the shared
     * launch code below only runs with a non-null intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent = null;

        switch (item.getItemId())
        {
            case R.id.toolbar_action_add:
                intent = new Intent(appContext, WeightMeasureEditActivity.class);
                intent.putExtra("profile", MainService.settings.weightProfileId);

                break;

            case R.id.toolbar_action_settings:
                intent = new Intent(appContext, WeightSettingsActivity.class);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        return true;
    }

    public void openParamPopup(int param_type, float param_value)
    {
        // Opens only while overlayBlock is GONE, that is, while body composition is shown. Overlay
        // changes are posted, so this sees the state after the last processed post.
        if (overlayBlock.getVisibility() == View.GONE)
        {
            //activate
            WeightParamPopup.isActive = true;

            //open
            Intent i = new Intent(appContext, WeightParamPopup.class);
            // isActive is set before the activity is started, so it is already true when the
            // popup comes up.
            i.putExtra("type", param_type);
            // type is the block code and value the raw stored number passed by the block's click
            // handler.
            i.putExtra("value", param_value);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        }
    }
}
