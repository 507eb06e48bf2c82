/*
 * Dispatches messages by their what code to actions on the owning PushService: starting a session,
 * stopping the service, cleaning up and reporting state, switching push on or off, and timing out
 * tag and alias requests. Codes 1006 and 1008 carry an Integer request code in msg.obj. 1006 hands
 * a timeout result to that request's stored callback and drops its record, while 1008 restarts the
 * session only if the service still counts the request as pending. Unknown codes are only logged.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasRecord;
import cn.jpush.android.util.Logger;

final class PushServiceHandler extends Handler {

    /**
     * Owning service, read by every case except 1006 and the default.
     */
    final PushService service;
    private static final String[] strings;
    static {
        // Each literal is decoded in place with a repeating five-value XOR key
        String[] encoded = {"", "", "", ""};
        // Literal i lands in slot i of strings; for example the character at position 7 is
        // combined with the key for 7 % 5 = 2, which is 6.
        String[] decoded = new String[encoded.length];

        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int length = chars.length;
            int index = 0;
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 14;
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
     * Because super() takes no Looper, the handler is bound to the Looper of the thread that
     * constructs it.
     */
    PushServiceHandler(PushService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1002:

                // A start request is dropped if the worker thread is missing or has ended.
                if (service.workerThread != null && service.workerThread.isAlive()) {
                    service.startSession();
                }
                break;

            case 1003:
                service.stopSelf();
                break;

            case 1001:
                Logger.info();
                // Cleanup runs before stopSelf, and the state report with code 0 is sent last.
                service.cleanUp();
                service.stopSelf();
                service.reportState(0, strings[2]);
                break;

            case 1004:
                service.setPushEnabled(true);
                break;

            case 1005:
                service.setPushEnabled(false);
                break;


            case 1006: {
                int requestCode = 0;
                try {
                    // A null obj fails unboxing and any non-Integer fails the cast; both are
                    // caught and leave requestCode at 0.
                    requestCode = (Integer) msg.obj;
                } catch (Exception ignored) {
                }

                // Zero means no usable request, so nothing is looked up or removed.
                if (requestCode == 0) {
                    return;
                }

                TagAliasRecord record = ServiceInterface.getTagAliasRecord(requestCode);
                if (record != null) {
                    TagAliasCallback callback = record.callback;
                    if (callback != null) {
                        callback.gotResult(
                                cn.jpush.android.api.ResultCode.TIMEOUT,
                                record.alias,
                                record.tags);
                    }
                }
                // Removal happens whether or not a record or callback was found.
                ServiceInterface.removeTagAliasRecord(requestCode);
            }
            break;

            case 1007: {
                Logger.warn();
                service.startSession();
            }
            break;

            case 1008: {
                int requestCode = 0;
                try {
                    // Unlike 1006, a failed parse is not rejected here: requestCode 0 is still
                    // passed to isTagAliasPending.
                    requestCode = (Integer) msg.obj;
                } catch (Exception ignored) {
                }

                if (service.isTagAliasPending(requestCode)) {
                    StringBuilder s1 = new StringBuilder(strings[3]);
                    s1.append(requestCode);
                    s1.append(strings[0]).append(msg.what);
                    s1.toString();

                    Logger.warn();
                    service.startSession();
                }
            }
            break;

            default: {
                StringBuilder s0 = new StringBuilder(strings[1]);
                s0.append(msg.what).toString();
                Logger.verbose();
            }
            break;
        }
    }
}
