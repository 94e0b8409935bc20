/*
 * Reads the icon.json asset on a background thread and parses it with Gson into a list of
 * IconGroup. It then joins every group's icons into one list of IconSet. The list returns through
 * a Handler, so the callback runs on the thread that called loadIcons. If the file text is empty
 * or the parse gives null, no message is sent and the callback is never called.
 */
package com.obveza.colorwidgets.iwidget.icon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.icon.model.IconGroup;
import com.obveza.colorwidgets.iwidget.icon.model.IconSet;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IconLoader {
    public interface ResultCallback {
        void onResult(ArrayList<IconSet> iconSets);
    }

    public static void loadIcons(Context context, ResultCallback callback) {
        // A Handler built this way uses the Looper of the calling thread, so loadIcons must be
        // called from a thread with a Looper.
        Handler handler = new Handler(msg -> {
            ArrayList<IconSet> iconSets = (ArrayList<IconSet>) msg.obj;
            callback.onResult(iconSets);
            return true;
        });

        // Parse icon.json off the calling thread and hand the flattened icon list back through the handler
        new Thread(() -> {
            String jsonContent = WidgetUtils.readAssetText(context, "icon.json");
            if (!jsonContent.isEmpty()) {
                // A TypeToken keeps the generic list type that erasure would otherwise lose, so
                // Gson builds IconGroup objects.
                Type listType = new TypeToken<ArrayList<IconGroup>>(){}.getType();
                ArrayList<IconGroup> iconGroups = new Gson().fromJson(jsonContent, listType);
                if (iconGroups != null) {
                    ArrayList<IconSet> allIconSets = new ArrayList<>();
                    for (IconGroup group : iconGroups) {
                        // Groups are dropped and their icon sets are kept in file order, one after
                        // another.
                        allIconSets.addAll(group.icons);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = allIconSets;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
