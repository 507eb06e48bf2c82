/*
 * Runs one statistics report per task, chosen by comparing the action string with decoded
 * literals, and hands the built JSON object to SeenSet.report with the service's application
 * context. Three branches wrap tag data, payload data or a JSON-parsed alias string through
 * DeviceInfo.buildReport; the fourth merges all three into one hand-built object. That merged
 * branch keeps PushService.lastPayload, lastTag and lastAlias as state shared across runs:
 * shouldReport compares current data to them, sending is skipped when everything matches, and each
 * part that is sent replaces its stored value. Nothing is reported while PushService.isPushEnabled
 * is false, and finish() is called on every path.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.util.DeviceInfo;
import cn.jpush.android.util.SeenSet;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushStatReportTask extends cn.jpush.android.session.SessionBase {

    /**
     * Used only to get the application context passed to SeenSet.report.
     */
    final PushService service;
    private static final String[] strings;
    static {
        // Each literal is decoded in place with a repeating five-value XOR key
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        // Literal i lands in slot i of strings; position 6 of a literal uses the key for 6 % 5 =
        // 1, which is 49.
        String[] decoded = new String[encoded.length];

        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int length = chars.length;
            int index = 0;
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 122;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }

        strings = decoded;
    }

    /**
     * The action and both flags go straight to SessionBase; execute later selects its branch by
     * comparing that action.
     */
    PushStatReportTask(
            PushService service,
            final Context context,
            String action,
            boolean canWaitReport,
            boolean clearDeliveredList) {
        super(context, action, canWaitReport, clearDeliveredList);
        this.service = service;
    }

    /**
     * Returns true when the current alias data, tags and first payload entry all match the values
     * last sent, which makes execute skip the merged report. Alias data: empty matches only an
     * empty lastAlias, otherwise the strings must be equal. Tags: an empty lastTag matches only
     * null or empty tags, otherwise the array's toString must equal lastTag. Payload: with no
     * lastPayload only a null or empty array matches; otherwise the first entry's field must be
     * empty or equal, and a first entry that is not a JSONObject fails the cast and yields false.
     * Example: all three stored values empty and no current data gives true.
     */
    private static boolean shouldReport(JSONArray reportDeletedInfo, JSONArray reportTags, String reportRegistrationId) {
        if (StringUtils.isEmpty(reportRegistrationId)) {
            if (!StringUtils.isEmpty(PushService.lastAlias)) {
                return false;
            }
        } else {
            if (!reportRegistrationId.equals(PushService.lastAlias)) {
                return false;
            }
        }
        if (StringUtils.isEmpty(PushService.lastTag)) {
            if (reportTags == null || reportTags.length() == 0) {
                // Continue comparing
            } else {
                return false;
            }
        } else {
            if (reportTags == null) {
                return false;
            } else if (reportTags.length() == 0) {
                return false;
            } else {
                if (!PushService.lastTag.equals(reportTags.toString())) {
                    return false;
                }
            }

            Logger.debug();

        }
        if (!StringUtils.isEmpty(PushService.lastPayload)) {
            if (reportDeletedInfo == null) {
                return false;
            } else if (reportDeletedInfo.length() == 0) {
                return false;
            } else {
                try {
                    JSONObject tag = (JSONObject) reportDeletedInfo.get(0);
                    String payload = tag.optString(strings[11]);

                    if (StringUtils.isEmpty(payload)) {
                        return true;
                    }

                    if (payload.equals(PushService.lastPayload)) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            if (reportDeletedInfo == null || reportDeletedInfo.length() == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void execute() {
        try {
            // The return still passes through the finally block, so finish() runs even when push
            // is disabled.
            if (!PushService.isPushEnabled) {
                return;
            }

            if (action.equals(strings[3])) {
                JSONArray reportAppList = getTagData();
                JSONObject deviceInfoTask = DeviceInfo.buildReport(strings[0], reportAppList);
                // Sent only when buildReport yields a non-null object with at least one key; the
                // same test guards the next two branches.
                if (deviceInfoTask != null && deviceInfoTask.length() > 0) {
                    SeenSet.report(
                            service.getApplicationContext(),
                            deviceInfoTask);

                    new StringBuilder(strings[6]).append(deviceInfoTask).toString();
                    Logger.debug();
                }
            } else if (action.equals(strings[12])) {
                JSONArray report = getPayloadData();

                JSONObject statTask = DeviceInfo.buildReport(strings[14], report);
                if (statTask != null && statTask.length() > 0) {
                    SeenSet.report(
                            service.getApplicationContext(),
                            statTask);

                    new StringBuilder(strings[7]).append(statTask.toString().getBytes().length).toString();
                    Logger.debug();
                    new StringBuilder(strings[6]).append(statTask).toString();
                    Logger.debug();
                }
            } else if (action.equals(strings[13])) {
                String registrationId = getAliasData();
                // Null or empty alias data sends nothing; otherwise the string must parse as a
                // JSON object, and a parse failure is logged instead of sent.
                if (registrationId == null || "".equals(registrationId)) {
                    // Nothing to report
                } else {

                    try {

                        JSONObject task = new JSONObject(registrationId);

                        JSONArray registrationIdArray = new JSONArray();
                        registrationIdArray.put(task);

                        JSONObject uploadTask = DeviceInfo.buildReport(strings[1], registrationIdArray);
                        if (uploadTask != null && uploadTask.length() > 0) {
                            SeenSet.report(
                                    service.getApplicationContext(),
                                    uploadTask);

                            new StringBuilder(strings[6]).append(uploadTask).toString();
                            Logger.debug();
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        Logger.warn();
                    }

                }
            } else if (action.equals(strings[5])) {
                JSONArray reportDeletedInfo = getPayloadData();
                JSONArray reportTags = getTagData();
                JSONArray reportNotification = null;
                String reportRegistrationId = getAliasData();

                // True here means nothing changed since the last merged report, so only a debug
                // log is written.
                if (shouldReport(reportDeletedInfo, reportTags, reportRegistrationId)) {
                    Logger.debug();
                } else {
                    if (reportRegistrationId == null || "".equals(reportRegistrationId)) {
                        reportNotification = null;
                    } else {
                        // Alias data that is not a JSON object leaves reportNotification null, so
                        // the alias is neither sent nor stored in lastAlias.
                        try {
                            JSONObject registrationInfo = new JSONObject(reportRegistrationId);
                            reportNotification = new JSONArray();
                            reportNotification.put(registrationInfo);
                        } catch (Exception e) {
                            reportNotification = null;
                        }
                    }

                    JSONObject payloadTask = new JSONObject();
                    try {
                        payloadTask.put(strings[4], strings[2]);

                        // Seconds since lastRecvTime, kept non-negative by abs; for example
                        // lastRecvCount 5, lastRecvTime 1000 and a clock of 1,060,000 ms give 5 +
                        // |1060 - 1000| = 65.
                        long elapsed = Math.abs(System.currentTimeMillis() / 1000 - PushService.lastRecvTime);

                        payloadTask.put(strings[8], PushService.lastRecvCount + elapsed);

                        // Each part is added and its stored value replaced only when non-empty, so
                        // an empty tag list leaves lastTag as it was and the next comparison sees
                        // a difference and sends again.
                        if (reportDeletedInfo != null && reportDeletedInfo.length() > 0) {
                            payloadTask.put(strings[10], reportDeletedInfo);

                            JSONObject tag = (JSONObject) reportDeletedInfo.get(0);
                            // Only the first entry's field is stored, matching what shouldReport
                            // compares.
                            PushService.lastPayload = tag.optString(strings[11]);
                        }
                        if (reportTags != null && reportTags.length() > 0) {
                            payloadTask.put(strings[9], reportTags);
                            PushService.lastTag = reportTags.toString();
                        }
                        if (reportNotification != null && reportNotification.length() > 0) {
                            payloadTask.put(strings[13], reportNotification);
                            PushService.lastAlias = reportRegistrationId;
                        }

                        // The stored values are already updated before this call, so if it throws
                        // they stay updated.
                        SeenSet.report(
                                service.getApplicationContext(),
                                payloadTask);
                    } catch (JSONException e1) {
                    }

                }

            }
        } catch (Exception e) {
            // Any exception from a branch is only logged; finish() below still runs.
            Logger.error();
        } finally {
            finish();
        }
    }
}
