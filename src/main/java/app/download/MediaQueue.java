/*
 * Holds one ad queue: its download settings and the MediaItem list it schedules. Items enter
 * through addIfNotInstalled as copies. removeInstalled drops items whose package is on the device
 * and orders the rest by descending priority, and expandItems repeats the list for playback.
 * hasAvailableItems runs that filtering first, so checking availability also rewrites items.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 媒体队列实体类
 */
public class MediaQueue {
    public boolean enabled;//是否启用该广告队列
    public int maxRetries = 3;//下载最大重试次数
    public int timeoutSeconds = 60;//下载超时时间
    public int concurrency = 2;//下载并发数量
    public long retryDelayMillis = 3000;//下载失败重新下载延时
    public int repeatCount = 3; //重复循环数量
    public List<MediaItem> items = new ArrayList<>();//调度广告项目
    public String channel;
    public String title;//卡片标题
    public int closeStartDelay;//关闭按钮出现前的秒数


    public void addIfNotInstalled(Context context, MediaItem item) {
        if (!isPackageInstalled(context, item.packageName)) {
            MediaItem newItem = new MediaItem().copyFrom(item);
            // Only an item added to an empty list is flagged as first; later additions are not.
            newItem.first = items.isEmpty();
            items.add(newItem);
        }
    }

    private static int compareByPriority(MediaItem a, MediaItem b) {
        return Integer.compare(b.priority, a.priority);
    }

    /**
     * Returns a new list of the same instances: two items with repeatCount 3 give A B A B A B, one
     * item appears once, and repeatCount 0 with two items gives an empty list.
     */
    public List<MediaItem> expandItems(Context context) {
        if (items == null || items.isEmpty()) return new ArrayList<>();
        List<MediaItem> result = new ArrayList<>();
        if (items.size() > 1) {
            int repeat = repeatCount;
            for (int i = 0; i < repeat; i++) {
                result.addAll(items);
            }
        } else {
            result.addAll(items);
        }
        // The returned entries are these same instances, so first ends up false on all of them.
        for(MediaItem item: items) {
            item.first = false;
        }
        return result;
    }


    private Boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean hasAvailableItems(Context context) {
        if (!enabled) {
            return false; // 队列未启用
        }
        removeInstalled(context);
        return items != null && !items.isEmpty();
    }


    public String getChannel() {
        return channel;
    }

    public void removeInstalled(Context context) {
        if (items != null && !items.isEmpty()) {
            List<MediaItem> nonInstalled = new ArrayList<>(items);
            List<MediaItem> filtered = new ArrayList<>();

            for (MediaItem item : nonInstalled) {
                if (!isPackageInstalled(context, item.packageName)) {
                    filtered.add(item);
                }
            }
            // 按 priority 降序排序（优先级高的排前面）
            Collections.sort(filtered, (a, b) -> compareByPriority(a, b));
            // The list is refilled in place so every holder of it sees the change; the stable sort
            // keeps equal priorities in insertion order.
            items.clear();
            items.addAll(filtered);
        }
    }
    /**
     * Sets the priority on every entry with that packageName without re-sorting the list.
     */
    public void updatePriority(MediaItem item){
        if(items!=null && !items.isEmpty()) {
            for (MediaItem it : items) {
                if(it.packageName.equals(item.packageName)){
                    it.priority = item.priority;
                }
            }
        }
    }

}
