/*
 * Describes one image or video entry and locates its cached file. openCache picks imageName when
 * mediaType is 1 and videoName otherwise, and asks FileDownloader for that file. If it is missing,
 * openCache looks the file up by hash and an extension derived from mimeType, and returns null if
 * both are absent. openStream wraps a found file in a FileSource that covers its whole length, and
 * the caller must close it.
 */
package app.download;

import android.content.res.AssetFileDescriptor;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.info.Mime;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 媒体配置实体类
 */
public class MediaItem {
    public String tag = "";//广告位

    public String fileName;//文件名
    public String imageName;//图片文件名
    public String videoName;//视频文件名
    public String previewName;//视频封面文件名
    public String hash;//文件hash

    public String name;//广告应用名
    public String packageName = "";//广告应用包名
    public String url; //广告 url
    public String title; //广告标题
    public String label = ""; //广告label
    public String extra;//备注
    public @Mime String mimeType;//文件 MIME 类型
    /**
     * The default -1 is not 1, so an item whose type was never set is treated as a video when the
     * cached file name is chosen.
     */
    public int mediaType = -1;//文件类型 1:image  其他:video
    public String signature;//签名 校验

    public String sourceUrl;//文件下载链接
    public boolean ready = false;//有文件准备好了

    public int priority = 1;//优先级，数值大的排前面
    public boolean first = false;//是否是第一个展示

    public String cacheSource = "";//缓存来源


    public String hint;//空白广告辅助提示

    public String adId;//广告 id
    public String adGroupId;//广告组 id
    public String fileId;//素材文件 id
    public String adType;//广告类型
    public String caption;//说明文字
    public String alternativeText;//素材替代文字
    public String link;//点击跳转链接
    public String defaultHash;//默认语言素材的 hash
    public boolean localFirst;//优先使用本地素材
    public String imageUrl;//图片 url
    public String videoUrl;//视频 url
    public String buttonText;//按钮文字
    public String getUrl(){
        return url;
    }

    public String getTitle(){
        return title;
    }

    public int getMediaType(){
        return mediaType;
    }
    /**
     * Maps the three known types to dotted extensions; any other type yields the part after the
     * first slash without a dot, so "image/webp" gives "webp". A null mimeType throws
     * NullPointerException at the switch, and one without a slash throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getFileExtension(){
        switch (mimeType) {
            case "image/jpeg":
                return ".jpg";
            case "image/png":
                return ".png";
            case "video/mp4":
                return ".mp4";
            default:
                return mimeType.split("/")[1];
        }
    }
    public static class FileSource{
        public FileDescriptor fileDescriptor;
        public long startOffset;
        public long length;
        public String uri;

        private AssetFileDescriptor assetDescriptor;
        private FileInputStream stream = null;
        public FileSource(FileInputStream stream,FileDescriptor fileDescriptor, long startOffset, long length, String path) {
            this.fileDescriptor = fileDescriptor;
            this.startOffset = startOffset;
            this.length = length;
            this.uri = "file://" + path;
            this.stream = stream;
        }

        public void close(){
            if (assetDescriptor != null){
                try {
                    assetDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MediaItem(){

    }

    /**
     * Copies every descriptive field except first, signature, hint and cacheSource, which keep
     * this object's values; returning this allows new MediaItem().copyFrom(item).
     */
    public MediaItem copyFrom(MediaItem it) {
        priority = it.priority;
        packageName = it.packageName;
        title = it.title;
        url = it.url;
        fileName = it.fileName;
        name = it.name;
        videoName = it.videoName;
        imageName = it.imageName;
        extra = it.extra;
        ready = it.ready;
        sourceUrl = it.sourceUrl;
        mediaType = it.mediaType;
        tag = it.tag;
        label = it.label;
        mimeType = it.mimeType;
        hash = it.hash;
        previewName = it.previewName;
        adId = it.adId;
        adGroupId = it.adGroupId;
        fileId = it.fileId;
        adType = it.adType;
        caption = it.caption;
        alternativeText = it.alternativeText;
        link = it.link;
        defaultHash = it.defaultHash;
        localFirst = it.localFirst;
        imageUrl = it.imageUrl;
        videoUrl = it.videoUrl;
        buttonText = it.buttonText;
        return this;
    }

    public FileSource openCache() {
        String fileName = mediaType == 1 ? imageName : videoName;
        File file = FileDownloader.getFile(fileName);
        if (file.exists()) {
            return openStream(file);
        }
        IxtafenLog.i("缓存不存在,尝试找默认缓存:" + file.getName());
        // For example, an image/png item whose named file is missing tries the file for hash with
        // ".png".
        file = FileDownloader.getFileByHash(hash,getFileExtension());
        if(file.exists()) {
            return openStream(file);
        }
        IxtafenLog.i("尝试找默认缓存（不存在）:" + file.getName());
        return null;
    }
    public FileSource openStream(File file){
        if(file.exists()) {
            // Set from the media type alone, whichever of the two files was found, and left set
            // even when opening fails and null is returned.
            cacheSource = mediaType == 1 ? "img_online" : "vid_online";
            try {
                FileInputStream stream = new FileInputStream(file);
                // Offset 0 and the full length cover the whole file; the stream is kept so close()
                // can release it.
                return new FileSource(stream,stream.getFD(), 0L, file.length(), file.getAbsolutePath());
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }
}
