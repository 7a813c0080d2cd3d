package imageutil;

import java.io.File;

public class FileUtils {


    /**
     * A path with no extension is treated as a directory and created whole. Otherwise, if the file
     * is missing, only the part before the last slash is created. Null or empty input does
     * nothing.
     */
    public static void ensureDirExists(String path) {
        File fileName;
        String dirPath;
        if (path == null || path.equals("")) {
            return;
        }


        fileName = new File(path);
        String extension = getFileExtension(path);
        if (extension == null) {
            fileName.mkdirs();
            return;
        }

        if (!fileName.exists()) {
            int sepPosition = path.lastIndexOf("/");
            if (sepPosition != -1) {
                dirPath = path.substring(0, sepPosition);
                if (dirPath != null) {
                    fileName = new File(dirPath);
                    fileName.mkdirs();
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, cut at the first question mark, so img.png?x=1 gives
     * png. It returns null when there is no dot, the dot is last, or a slash follows the dot.
     */
    public static String getFileExtension(String fileName) {
        int idx = fileName.lastIndexOf(".");

        if (idx != -1 && fileName.length() > idx + 1) {
            // 去掉'?'之后的查询参数
            fileName = fileName.substring(idx + 1);

            if (fileName.contains("/")) {
                return null;
            } else if (fileName.contains("?")) {
                int idx2 = fileName.indexOf("?");
                fileName = fileName.substring(0, idx2);
            }

            return fileName;
        } else {
            return null;
        }
    }
}
