/*
 * Saves a list to a file as JSON and reads it back as a typed array, using one shared Gson
 * instance. saveList writes the whole list on a single line, which is what lets loadArray parse
 * just the first line. Both methods reject a null context by throwing a plain Throwable.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class JsonStorage {

    /**
     * The exclusion strategy skips no field or class, and serializeNulls writes null fields as
     * explicit nulls instead of leaving them out.
     */
    public static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }).serializeNulls().create();

    /**
     * Synchronized on the class so two saves never run at once. It creates missing parent
     * directories and overwrites any existing file.
     */
    public static synchronized <T> void saveList(Context context, File file, List<T> list) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(GSON.toJson(list));
            bufferedWriter.flush();
            bufferedWriter.close();
        } finally {
            // Closing again after a successful close has no effect. These blocks matter when the
            // write threw, and they swallow their own errors so the original exception propagates.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                } catch (Throwable t) {
                }
                try {
                    bufferedWriter.close();
                } catch (Throwable t) {
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                } catch (Throwable t) {
                }
                try {
                    fileWriter.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    public static <T> T[] loadArray(Context context, File file, Class<T[]> clazz) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            // Gson's default output has no line breaks, so the first line holds the whole
            // document.
            String str = bufferedReader.readLine();

            return GSON.fromJson(str, clazz);
        } catch (Throwable t) {
            return null;
        } finally {

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable t) {
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable t) {
                }
            }
        }
    }


}
