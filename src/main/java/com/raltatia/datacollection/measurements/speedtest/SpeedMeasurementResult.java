/*
 * Collects the numbers from one speed test (latency samples per HTTP target, plus cumulative
 * download and upload sizes and times) and turns them into database column values. The
 * synchronized add methods append paired size and time readings. calculateSpeeds turns each pair
 * of consecutive readings into an interval speed, and percentile reduces those speeds to a median
 * or a trimmed mean. getFieldValue maps each SaveableField constant to a value, reading the
 * latency slot and statistic from the constant's own name. toContentValues and putSessionValues
 * then write every constant, the latter with a session-point suffix on each column name.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.content.ContentValues;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedMeasurementResult implements Saveable, SessionSaveable {

    private static final String TAG = SpeedMeasurementResult.class.getSimpleName();
    private static boolean isEnabled = true;
    /**
     * Numbered latency columns exist only for slots 0 to 4, so entries past index 4 are never
     * saved. The list must be set before calculateHttpLatency runs or before a numbered latency
     * column is read, because neither call checks it for null.
     */
    public List<HttpLatencyTestResult> latencyResults;
    /**
     * Feeds every SP_HTTP_LAT_C_ column; while it is null, all of those columns are written as
     * null.
     */
    HttpLatencyTestResult cdnLatencyResult;
    private long ulOsSize;
    private long ulBufferSize;
    private int dlMaxValue;
    private int ulMaxValue;
    private int latencyMaxValue;
    JSONObject json;
    volatile float latestSpeed;
    long dlSize;

    String dlTestUrl;
    String ulTestUrl;
    int dlThreads;
    int ulThreads;
    int retryCount;
    int sampleCount;
    long dlTime;
    long ulTime;
    long ulBufferTime;


    String dlIp = "";
    String ulIp = "";
    String dlHost = "";

    String dlUrl = "";
    String ulUrl = "";
    private String label = "";
    String ulHost = "";

    String dlProvider = "";
    String ulProvider = "";

    /**
     * Chooses which upload lists feed the trimmed upload speed and the SP_UL_FILESIZES and
     * SP_UL_TIMES columns.
     */
    MonitorType monitorType = MonitorType.OS_TRAFFIC;

    ArrayList<Float> dlSamples = new ArrayList<Float>();
    private ArrayList<Float> ulSamples = new ArrayList<Float>();

    /**
     * Parallel cumulative readings: entry i of a sizes list pairs with entry i of the matching
     * times list, so sizes and times must be appended in step.
     */
    protected List<Long> dlFileSizes = new ArrayList<Long>(),
            dlTimes = new ArrayList<Long>(),
            ulOsFileSizes = new ArrayList<Long>(),
            ulOsTimes = new ArrayList<Long>(),
            ulBufferFileSizes = new ArrayList<Long>(),
            ulBufferTimes = new ArrayList<Long>();

    /**
     * Stays -1 unless set elsewhere, and is written to the TTS columns unchanged.
     */
    long dlTts = -1, ulTts = -1;

    @Expose
    public float dl_speed;
    boolean isValid = false;
    private boolean dlDirty = false;
    private boolean ulDirty = false;
    private CdnLatencyExperiment cdnExperiment = new CdnLatencyExperiment();
    int connectionType;
    private int networkType;

    public SpeedMeasurementResult() {
    }

    public SpeedMeasurementResult(int networkConnectionType, int networkType) {
        this.connectionType = networkConnectionType;
        this.networkType = networkType;
    }

    /**
     * Static synchronized, so all callers share the class lock. An empty list returns 0. For
     * percentile 50 it gives the median: with 4 sorted values it averages list[2] and list[1], and
     * with 5 it takes list[2]. Any other percentile p drops floor(n*p/100) values from each end
     * and averages the rest. With n=10 and p=10, indices 1 through 8 are averaged, which discards
     * the minimum and the maximum.
     */
    private static synchronized float percentile(List<Float> unsortedList, int percentile) {
        float result = 0;
        if (unsortedList.size() != 0) {
            // Sorts a copy, so the caller's list keeps its order.
            Object[] list = unsortedList.toArray();
            int numberOfSamples = list.length;
            Arrays.sort(list);
            if (percentile == 50) {

                int positionOfSample = (int) Math.floor(numberOfSamples / 2.0f);

                if (numberOfSamples % 2 == 0) {
                    result = ((float) list[positionOfSample] + (float) list[positionOfSample - 1]) / 2;
                } else {
                    result = (float) list[positionOfSample];
                }

            } else {
                int lowerEnd = (int) Math.floor(numberOfSamples * percentile / 100f);

                float cleanTotal = 0;
                int numberCounted = 0;

                int upperEnd = numberOfSamples - lowerEnd;

                for (int i = lowerEnd; i < upperEnd; i++) {
                    cleanTotal += (float) list[i];
                    numberCounted++;
                }

                result = cleanTotal / numberCounted;
            }
        }
        return result;
    }

    /**
     * Treats both lists as cumulative readings and returns one speed per reading. The first speed
     * is size[0]/time[0], added only when time[0] is positive. Each later speed divides the growth
     * in size by the growth in time since the last reading whose time advanced. Example: sizes
     * [100,300,300,600] and times [10,20,20,30] give [10,20,20,30]. The repeated time 20 is
     * measured against the reading at time 10, not against the one at time 20. A null entry or an
     * empty sizes list gives an empty result.
     */
    private static List<Float> calculateSpeeds(List<Long> fileSizes, List<Long> times) {

        List<Float> samples = new ArrayList<Float>();

        // just some simple sanity checking
        int listSize = fileSizes.size();
        if (!fileSizes.contains(null) && !times.contains(null) && listSize != 0) {

            // Only use as many values as both lists contain.
            int timesSize = times.size();
            if (listSize != timesSize) {
                listSize = Math.min(listSize, timesSize);
            }

            if (listSize != 0) {

                // Guards the first division; a non-positive first time contributes no sample.
                if (times.get(0) > 0) {
                    samples.add((float) fileSizes.get(0) / (times.get(0)));
                }

                if (listSize != 1) {
                    long prevTime = 0, prevSize = 0;
                    for (int i = 1; i < listSize; i++) {
                        // prevTime and prevSize move forward only when time strictly increases. A
                        // duplicate timestamp therefore never makes a zero divisor against its
                        // neighbour.
                        if (times.get(i) - times.get(i - 1) > 0) {
                            prevTime = times.get(i - 1);
                            prevSize = fileSizes.get(i - 1);
                        }
                        float thisSpeed = (float) (fileSizes.get(i) - prevSize) /
                                (times.get(i) - prevTime);
                        samples.add(thisSpeed);
                    }
                }
            }
        }

        return samples;
    }

    /**
     * Keeps only the largest value reported for each sub-test; the fields start at 0. The maxima
     * are written to the SP_LAT_UNRELIABLE, SP_DL_UNRELIABLE and SP_UL_UNRELIABLE columns.
     */
    public final void setNetworkType(int value, SubTestType type) {

        switch (type) {
            case LATENCY:
                latencyMaxValue = Math.max(latencyMaxValue, value);
                break;
            case DOWNLOAD:
                dlMaxValue = Math.max(dlMaxValue, value);
                break;
            case UPLOAD:
                ulMaxValue = Math.max(ulMaxValue, value);
                break;
        }
    }

    @Expose
    public long calculateTrimmedDlSpeed() {
        // Takes the 10% trimmed mean of the interval speeds, scales it by 8 and rounds it. An
        // empty list of readings gives 0.
        return Math.round(percentile(calculateSpeeds(dlFileSizes, dlTimes), 10) * 8);
    }

    @Expose
    public long calculateTrimmedUlSpeed() {
        // In buffer mode this returns the buffer-based figure, even though the SP_UL_SPEED_TRIMMED
        // column writes -1 in that mode.
        return (monitorType == MonitorType.OS_TRAFFIC) ?
                calculateTrimmedUlOsSpeed() : calculateTrimmedUlBufferSpeed();
    }

    private long calculateTrimmedUlOsSpeed() {
        return (long) Math.round(percentile(calculateSpeeds(ulOsFileSizes, ulOsTimes), 10) * 8);
    }

    private long calculateTrimmedUlBufferSpeed() {
        return Math.round(percentile(calculateSpeeds(ulBufferFileSizes, ulBufferTimes), 10) * 8);
    }

    /**
     * Returns -1 unless more than 50 time units have passed and at least 4 readings exist. With 10
     * or more readings it uses the trimmed mean. With 4 to 9 it uses the latest totals: size 1000
     * and time 100 give 8*1000/100 = 80, using integer division.
     */
    final long calculateUlBufferSpeed() {

        if (ulBufferTime > 50) {
            if (ulBufferFileSizes.size() >= 10) {
                return calculateTrimmedUlBufferSpeed();
            } else if (ulBufferFileSizes.size() > 3) {
                return 8 * ulBufferSize / ulBufferTime;
            }
        }
        return -1;
    }

    /**
     * Applies the same thresholds as calculateUlBufferSpeed, but to the OS-level upload totals and
     * lists.
     */
    final long calculateUlOsSpeed() {
        if (ulTime > 50) {
            if (ulOsFileSizes.size() >= 10) {
                return calculateTrimmedUlOsSpeed();
            } else if (ulOsFileSizes.size() > 3) {
                return 8 * ulOsSize / ulTime;
            }
        }
        return -1;
    }

    /**
     * Synchronized with the other add methods, so each append and its field update happen together
     * under the object lock.
     */
    public final synchronized void addDlSize(long dlSize) {
        this.dlSize = dlSize;
        dlFileSizes.add(dlSize);
    }

    /**
     * The latest time also feeds the SP_DL_SPEED column, together with the latest size.
     */
    public final synchronized void addDlTime(long dlTime) {
        this.dlDirty = false;
        this.dlTime = dlTime;
        dlTimes.add(dlTime);
    }

    /**
     * Static, so clearing the flag affects the whole class rather than one instance.
     */
    public static void disable() {
        isEnabled = false;
    }

    /**
     * Returns a mean of positive latency samples across all targets, weighted by each target's
     * count of positive samples. Targets with no positive sample are skipped, and -1 means none
     * qualified. Example: [10,20,-1] gives mean 15 with 2 successes, and [40] gives 40 with 1. The
     * total is 30+40 = 70 over 3 samples, which rounds to 23.
     */
    public final long calculateHttpLatency() {
        int total = 0, all = 0;
        for (HttpLatencyTestResult latencyResult : latencyResults) {
            final float meanPositive = meanPositive(latencyResult.samples);
            if (meanPositive > 0) {
                float numSamples = latencyResult.samples.size();
                // successRate times the sample count recovers the number of positive samples,
                // rounded back to a whole count.
                final int successful = Math.round(successRate(latencyResult.samples) * numSamples);

                total += (successful * meanPositive);
                all += successful;
            }
        }

        return all == 0 ? -1 : all == 0 ? -1 : Math.round((float) total / all);
    }

    /**
     * Zero and negative samples are treated as failures and left out. The result is -1 when no
     * sample is positive.
     */
    public static float meanPositive(List<Float> floats) {
        long total = 0;
        long n = 0;
        for (float l : floats) {
            if (l > 0) {
                n++;
                total += l;
            }
        }

        return n == 0 ? -1 : ((float) total) / n;
    }


    /**
     * Records an OS-level upload time. The buffer-level variant below writes to separate lists.
     */
    public final synchronized void addUlTime(long ulOsTime) {
        ulTime = ulOsTime;
        this.ulOsTimes.add(ulOsTime);
        this.ulDirty = false;
    }

    public final synchronized void addUlOsSize(long ulOsSize) {
        this.ulOsSize = ulOsSize;
        this.ulOsFileSizes.add(ulOsSize);
    }

    public final synchronized void addUlBufferTime(long ulBufferTime) {
        this.ulBufferTime = ulBufferTime;
        this.ulBufferTimes.add(ulBufferTime);
        this.ulDirty = false;
    }

    public final synchronized void addUlBufferSize(long ulBufferSize) {
        this.ulBufferSize = ulBufferSize;
        this.ulBufferFileSizes.add(ulBufferSize);
    }

    /**
     * These per-sample lists are not guarded by the object lock, unlike the size and time lists.
     */
    public final void addDlSample(long dlSample) {
        this.dlSamples.add((float) dlSample);
    }

    public final void addUlSample(long ulSample) {
        this.ulSamples.add((float) ulSample);
    }

    /**
     * Compares the whole string exactly, scheme included, so a URL differing only by "http" versus
     * "https" or a trailing path gets a different label or falls back to "unknown".
     */
    private static String cdnNameForUrl(String cdnUrl) {

        String cdnName = "unknown";

        if (cdnUrl.equals("http://osmspeedtest_upload.s3.amazonaws.com")) {
            cdnName = "S3";
        } else if (cdnUrl.equals("http://dujavh6z7vcr6.cloudfront.net")) {
            cdnName = "cloudfront";
        } else if (cdnUrl.equals("http://google.com")) {
            cdnName = "google";
        } else if (cdnUrl.equals("https://facebook.com")) {
            cdnName = "fb";
        } else if (cdnUrl.equals("https://www.facebook.com")) {
            cdnName = "fb";
        } else if (cdnUrl.equals("www.youtube.com")) {
            cdnName = "youtube";
        } else if (cdnUrl.equals("http://opensignalspeedtest.mdc.akamaized.net/data.zip")) {
            cdnName = "akamai";
        } else if (cdnUrl.equals("http://storage.googleapis.com/osspeedtest/data.zip")) {
            cdnName = "ggc";
        } else if (cdnUrl.equals("http://d11qof99tjkti7.cloudfront.net/data.zip")) {
            cdnName = "cloudfront";
        } else if (cdnUrl.equals("http://cdn2.nullmind.com/100mb.bin")) {
            cdnName = "akamai";
        }

        return cdnName;

    }

    /**
     * Returns the fraction of positive samples, so [5,-1,0,8] gives 2/4 = 0.5. A null or empty
     * list returns -1.
     */
    public static float successRate(List<Float> l) {
        float successRate = -1;
        if (l != null && l.size() != 0) {
            float total = 0;
            for (float p : l) {
                total = p > 0 ? total + 1 : total;
            }

            successRate = total / l.size();
        }
        return successRate;
    }

    /**
     * Includes negative samples, unlike minValue.
     */
    public static float maxValue(List<Float> l) {
        float maxValue = -1;

        if (l != null && l.size() != 0) {

            maxValue = Collections.max(l);

        }

        return maxValue;
    }

    /**
     * Returns the smallest non-negative sample, so [-1,7,3] gives 3; a null or empty list gives
     * -1. A non-empty list with only negative samples leaves the start value Float.MAX_VALUE in
     * place.
     */
    public static float minValue(List<Float> l) {
        float minValue = l != null && l.size() != 0 ?
                Float.MAX_VALUE : -1;

        if (l != null && l.size() != 0) {

            for (float p : l) {
                minValue = p >= 0 && p < minValue ? p : minValue;
            }
        }

        return minValue;
    }


    /**
     * Passes every SaveableField constant to DbUtils along with the version, type, prefix and
     * suffix options.
     */
    public static List<String> getFieldNames(int version, int type, String prefix, DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(version, type, prefix, SaveableField.values(), addSuffixes);
    }

    public static String getSuffixedFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    /**
     * Each constant's name is its column name. getFieldValue also reads the latency slot (a digit
     * or C) and the statistic suffix from that name, so renaming a constant changes which value it
     * receives.
     */
    public enum SaveableField implements DbField {
        SP_HTTP_LAT_0_NAME(3001000, String.class),
        SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class),
        SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class),
        SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class),
        SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class),
        SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),
        SP_HTTP_LAT_1_NAME(3001000, String.class),
        SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class),
        SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class),
        SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class),
        SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class),
        SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),
        SP_HTTP_LAT_2_NAME(3001000, String.class),
        SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class),
        SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class),
        SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class),
        SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class),
        SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),
        SP_HTTP_LAT_3_NAME(3001000, String.class),
        SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class),
        SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class),
        SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class),
        SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class),
        SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),
        SP_HTTP_LAT_4_NAME(3001000, String.class),
        SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class),
        SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class),
        SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class),
        SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class),
        SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),
        SP_HTTP_LAT_C_NAME(3001000, String.class),
        SP_HTTP_LAT_C_URL(3001000, String.class),
        SP_HTTP_LAT_C_MEAN(3001000, Float.class),
        SP_HTTP_LAT_C_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_C_SUCC(3001000, Float.class),
        SP_HTTP_LAT_C_MAX(3001000, Integer.class),
        SP_HTTP_LAT_C_MIN(3001000, Integer.class),
        SP_HTTP_LAT_C_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_C_NR(3001000, Integer.class),
        SP_HTTP_LAT_C_IP(3001000, String.class),
        SP_HTTP_LAT_C_HOST(3001000, String.class),
        SP_LAT_UNRELIABLE(3002000, Integer.class),

        SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),
        SP_CDN(3000000, String.class),
        SP_DL_UNRELIABLE(3002000, Integer.class),

        SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),

        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class),

        SP_UL_SIZE(3000000, Integer.class),
        SP_UL_TIME(3000000, Integer.class),
        SP_UL_FILESIZES(3001000, JSONArray.class),
        SP_UL_TIMES(3001000, JSONArray.class),
        SP_UL_THREADS(3000000, String.class),
        SP_UL_IP(3000000, String.class),
        SP_UL_HOST(3000000, String.class),
        SP_UL_CDN(3010000, String.class),
        SP_UL_UNRELIABLE(3002000, Integer.class),

        SP_UL_MONITOR_TYPE(3017000, Integer.class);// Buff-sent(0), Os-sent(1)

        final Class valueType;
        final int versionNumber;

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return versionNumber;
        }

        /**
         * Stores the version number and value type that getVersion and getType return.
         */
        SaveableField(int versionNumber, Class valueType) {
            this.valueType = valueType;
            this.versionNumber = versionNumber;
        }
    }

    /**
     * Latency columns are resolved by name first. "_C_" selects cdnLatencyResult; otherwise a
     * single digit between underscores indexes latencyResults, so SP_HTTP_LAT_3_MIN reads entry 3.
     * A missing slot returns null. Every other column goes through the switch, which needs field
     * to be a SaveableField because of the cast.
     */
    private Object getFieldValue(DbField field) {
        String name = field.toString();
        HttpLatencyTestResult l = null;
        if (name.startsWith("SP_HTTP_LAT_")) {

            if (name.contains("_C_")) {

                l = cdnLatencyResult;

            } else {
                Matcher matcher = Pattern.compile("_[0-9]_").matcher(name);
                Integer index = null;
                if (matcher.find()) {
                    index = Integer.parseInt(matcher.group(0).replace("_", ""));
                }
                l = index != null && latencyResults.size() > index ? latencyResults.get(index) : null;
            }

            if (l == null) {
                return null;
            } else if (name.endsWith("NAME")) {
                return l.name;
            } else if (name.endsWith("URL")) {
                return l.url;
            } else if (name.endsWith("MEAN")) {
                // MEDIAN is checked after MEAN, but endsWith keeps them apart because "MEDIAN"
                // does not end with "MEAN".
                return meanPositive(l.samples);
            } else if (name.endsWith("MEDIAN")) {
                final List<Float> samples = l.samples;
                // A null or empty sample list gives -1; otherwise the median is rounded to a whole
                // number and returned as a float.
                return samples == null || samples.size() == 0 ? -1 : (float) Math.round(percentile(samples, 50));
            } else if (name.endsWith("SUCC")) {
                return successRate(l.samples);
            } else if (name.endsWith("MAX")) {
                return Math.round(maxValue(l.samples));
            } else if (name.endsWith("MIN")) {
                return Math.round(minValue(l.samples));
            } else if (name.endsWith("FULL")) {
                return toJsonString(l.samples);
            } else if (name.endsWith("NR")) {
                return l.samples.size();
            } else if (name.endsWith("IP")) {
                return l.ip;
            } else if (name.endsWith("HOST")) {
                return l.host;
            }
        }

        switch ((SaveableField) field) {
            case SP_LAT_UNRELIABLE:
                return latencyMaxValue;
            case SP_DL_TTS:
                return dlTts;
            case SP_DL_SPEED:
                // The rate from the latest cumulative totals: size 5000 and time 400 give
                // 8*5000/400 = 100. A zero time gives -1.
                return dlTime == 0 ? -1 :
                        (long) Math.round((float) (8 * dlSize) / dlTime);
            case SP_DL_SPEED_TRIMMED:
                return calculateTrimmedDlSpeed();
            case SP_DL_SIZE:
                return dlSize;
            case SP_DL_TIME:
                // Takes the last cumulative time, or null when no time has been recorded.
                return dlTimes == null || dlTimes.size() == 0 ? null : dlTimes.get(dlTimes.size() - 1);
            case SP_DL_FILESIZES:
                return toJsonString(dlFileSizes);
            case SP_DL_TIMES:
                return toJsonString(dlTimes);
            case SP_CDN:
                return cdnNameForUrl(dlUrl);
            case SP_DL_IP:
                return dlIp;
            case SP_DL_HOST:
                return dlHost;
            case SP_DL_THREADS:
                return dlThreads;
            case SP_DL_UNRELIABLE:
                return dlMaxValue;
            case SP_UL_TTS:
                return ulTts;
            case SP_UL_SPEED:
                // Written only in OS_TRAFFIC mode. In buffer mode this column and
                // SP_UL_SPEED_TRIMMED hold -1, and the buffer columns below carry the figures.
                return monitorType == MonitorType.OS_TRAFFIC && ulTime != 0 ?
                        (long) Math.round((float) (8 * ulOsSize) / ulTime) : -1;
            case SP_UL_SPEED_TRIMMED:
                return (monitorType == MonitorType.OS_TRAFFIC) ?
                        calculateTrimmedUlOsSpeed() : -1;
            case SP_UL_SPEED_BUFF:
                return ulBufferTime != 0 ?
                        (long) Math.round((float) (8 * ulBufferSize) / ulBufferTime) : -1;
            case SP_UL_SPEED_TRIMMED_BUFF:
                return calculateTrimmedUlBufferSpeed();
            case SP_UL_SIZE:
                // SP_UL_SIZE and SP_UL_TIME always read the OS-level values, whatever the monitor
                // type.
                return ulOsSize;
            case SP_UL_TIME:
                return ulOsTimes == null || ulOsTimes.size() == 0 ? null : ulOsTimes.get(ulOsTimes.size() - 1);
            case SP_UL_FILESIZES:
                return toJsonString(monitorType == MonitorType.OS_TRAFFIC ? ulOsFileSizes : ulBufferFileSizes);
            case SP_UL_TIMES:
                return toJsonString(monitorType == MonitorType.OS_TRAFFIC ? ulOsTimes : ulBufferTimes);
            case SP_UL_IP:
                return ulIp;
            case SP_UL_HOST:
                return ulHost;
            case SP_UL_THREADS:
                return ulThreads;
            case SP_UL_CDN:
                return cdnNameForUrl(ulUrl);
            case SP_UL_UNRELIABLE:
                return ulMaxValue;
            case SP_UL_MONITOR_TYPE:
                return monitorType.value;
            default:
                return null;
        }
    }

    /**
     * If the list changes while JSONArray copies it, the ConcurrentModificationException is
     * swallowed and the initial result is returned instead.
     */
    private static String toJsonString(List list) {
        String result = "";
        try {
            result = new JSONArray(list).toString();
        } catch (ConcurrentModificationException ignored) {
        }
        return result;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (DbField f : SaveableField.values()) {
            DbUtils.putValue(values, f.getColumnName(), getFieldValue(f));
        }
        return values;
    }


    @Override
    public final ContentValues putSessionValues(ContentValues values, MeasurementManager.SessionPoint point) {
        for (DbField f : SaveableField.values()) {
            DbUtils.putValue(values, f.getColumnName() + point.abbrev, getFieldValue(f));
        }
        return values;
    }

    @Override
    public final ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }

    /**
     * The int value is what the SP_UL_MONITOR_TYPE column stores.
     */
    enum MonitorType {
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0), OS_TRAFFIC(1);
        int value;

        MonitorType(int value) {
            this.value = value;
        }

    }

    /**
     * Samples at or below zero count as failures in successRate and meanPositive.
     * CopyOnWriteArrayList lets the statistics iterate over a snapshot while addSample appends.
     */
    public static class HttpLatencyTestResult {
        String url, name, ip, host;
        List<Float> samples = new CopyOnWriteArrayList<Float>();

        public final void addSample(float sample) {
            samples.add(sample);
        }
    }

    /**
     * Selects which running maximum setNetworkType updates.
     */
    enum SubTestType {
        LATENCY, DOWNLOAD, UPLOAD
    }

    private class CdnLatencyExperiment {
    }
}
