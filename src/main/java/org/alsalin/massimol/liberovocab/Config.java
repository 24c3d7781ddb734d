package org.alsalin.massimol.liberovocab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Settings and state of the app, all static. The settings are kept in the "Config" shared
 * preferences: load reads them, save writes them.
 */
public class Config
{
    /**
     * Name of the shared preferences file; PreferencesActivity clears it for "clear settings".
     */
    private static final String PREFS_NAME = "Config";

    private static final String[] DEFAULT_PRACTICE_INTERVALS = {
        "00:00:04", "00:01:00", "00:03:00", "00:07:00", "00:14:00", "01:00:00", "02:00:00"
    };

    /**
     * Recent files are stored as one string, joined with this separator.
     */
    private static final String RECENT_FILES_SEPARATOR = "\n";

    /**
     * Application context kept by load; null until load has run.
     */
    private static Context sContext = null;

    public static File inputFile = null;
    public static Kvtml lastData = null;

    public static int choiceNumber = 4;
    public static int distanceLimitTouch = 10;
    public static int maxRecentFilesNum = 10;
    public static int numMaxStatistic = 20;
    public static long questionDelay = 1000;

    /**
     * One interval "MM:DD:HH" per Leitner grade: grade g is due after practiceIntervals[g - 1].
     */
    public static String[] practiceIntervals = DEFAULT_PRACTICE_INTERVALS.clone();

    public static boolean forceChoiceNumber = false;
    public static boolean forceQuestionWithSound = false;
    public static boolean replaceSeparatorChar = true;
    public static boolean showDiagnosticMessageForAudio = false;
    public static boolean scanDirectories = true;
    public static boolean confirmExit = true;
    public static boolean confirmProgress = true;

    /**
     * Always maxRecentFilesNum slots after load; the paths come first, empty slots are "".
     */
    public static String[] recentFilesList = emptyRecentFilesList();

    private static String sFullOrShortMessageForHiddenQuestionTextValue = "full";
    private static String sBaseDirectoryForAudioFilesValue = "kvtml_folder";
    private static String sBaseDirectoryForAudioFilesOtherPath = "";
    private static String sStartStringToBeRemovedInPath = "";

    private static int sPreviousVersionCode = 0;
    private static String sPreviousVersionName = "";

    private static String sQuestionLangId = null;
    private static String sAnswerLangId = null;

    private static int sColorStartForGradient = 0;
    private static int sColorEndForGradient = 0;

    /**
     * Reads every setting. The two list values fall back to what their setters put in before.
     */
    public static void load(Context context)
    {
        sContext = context.getApplicationContext();
        SharedPreferences prefs = getPrefs();

        choiceNumber = prefs.getInt("choiceNumber", 4);
        distanceLimitTouch = prefs.getInt("distanceLimitTouch", 10);
        maxRecentFilesNum = prefs.getInt("maxRecentFilesNum", 10);
        numMaxStatistic = prefs.getInt("numMaxStatistic", 20);
        questionDelay = prefs.getLong("questionDelay", 1000);

        practiceIntervals = new String[DEFAULT_PRACTICE_INTERVALS.length];
        for (int i = 0; i < practiceIntervals.length; i++)
        {
            practiceIntervals[i] = prefs.getString("practiceInterval" + (i + 1), DEFAULT_PRACTICE_INTERVALS[i]);
        }

        forceChoiceNumber = prefs.getBoolean("forceChoiceNumber", false);
        forceQuestionWithSound = prefs.getBoolean("forceQuestionWithSound", false);
        replaceSeparatorChar = prefs.getBoolean("replaceSeparatorChar", true);
        showDiagnosticMessageForAudio = prefs.getBoolean("showDiagnosticMessageForAudio", false);
        scanDirectories = prefs.getBoolean("scanDirectories", true);
        confirmExit = prefs.getBoolean("confirmExit", true);
        confirmProgress = prefs.getBoolean("confirmProgress", true);

        sFullOrShortMessageForHiddenQuestionTextValue = prefs.getString("fullOrShortMessageForHiddenQuestionText",
                sFullOrShortMessageForHiddenQuestionTextValue);
        sBaseDirectoryForAudioFilesValue = prefs.getString("baseDirectoryForAudioFiles", sBaseDirectoryForAudioFilesValue);
        sBaseDirectoryForAudioFilesOtherPath = prefs.getString("baseDirectoryForAudioFilesOtherPath", "");
        sStartStringToBeRemovedInPath = prefs.getString("startStringToBeRemovedInPath", "");

        List<String> paths = new ArrayList<String>();
        for (String path : prefs.getString("recentFiles", "").split(RECENT_FILES_SEPARATOR))
        {
            if (path.length() > 0)
            {
                paths.add(path);
            }
        }
        recentFilesList = toRecentFilesList(paths);

        sPreviousVersionCode = prefs.getInt("previousVersionCode", 0);
        sPreviousVersionName = prefs.getString("previousVersionName", "");

        // A file opened from outside the app never passes the main menu, which sets these.
        if (sColorStartForGradient == 0 && sColorEndForGradient == 0)
        {
            sColorStartForGradient = ContextCompat.getColor(sContext, R.color.start_for_gradient);
            sColorEndForGradient = ContextCompat.getColor(sContext, R.color.end_for_gradient);
        }
    }

    /**
     * Writes every setting; does nothing before load.
     */
    public static void save()
    {
        if (sContext == null)
        {
            return;
        }

        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putInt("choiceNumber", choiceNumber);
        editor.putInt("distanceLimitTouch", distanceLimitTouch);
        editor.putInt("maxRecentFilesNum", maxRecentFilesNum);
        editor.putInt("numMaxStatistic", numMaxStatistic);
        editor.putLong("questionDelay", questionDelay);

        for (int i = 0; i < practiceIntervals.length; i++)
        {
            editor.putString("practiceInterval" + (i + 1), practiceIntervals[i]);
        }

        editor.putBoolean("forceChoiceNumber", forceChoiceNumber);
        editor.putBoolean("forceQuestionWithSound", forceQuestionWithSound);
        editor.putBoolean("replaceSeparatorChar", replaceSeparatorChar);
        editor.putBoolean("showDiagnosticMessageForAudio", showDiagnosticMessageForAudio);
        editor.putBoolean("scanDirectories", scanDirectories);
        editor.putBoolean("confirmExit", confirmExit);
        editor.putBoolean("confirmProgress", confirmProgress);

        editor.putString("fullOrShortMessageForHiddenQuestionText", sFullOrShortMessageForHiddenQuestionTextValue);
        editor.putString("baseDirectoryForAudioFiles", sBaseDirectoryForAudioFilesValue);
        editor.putString("baseDirectoryForAudioFilesOtherPath", sBaseDirectoryForAudioFilesOtherPath);
        editor.putString("startStringToBeRemovedInPath", sStartStringToBeRemovedInPath);

        editor.putString("recentFiles", joinRecentFilesList());

        editor.putInt("previousVersionCode", sPreviousVersionCode);
        editor.putString("previousVersionName", sPreviousVersionName);

        // commit writes at once: MainMenuActivity calls System.exit right after save.
        editor.commit();
    }

    public static SharedPreferences getPrefs()
    {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the path at the front of the recent files, removing an older copy of it.
     */
    public static void insertRecentFile(String path)
    {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        for (String recent : recentFilesList)
        {
            if (recent.length() > 0 && !recent.equals(path))
            {
                paths.add(recent);
            }
        }
        recentFilesList = toRecentFilesList(paths);
    }

    public static void removeRecentFile(String path)
    {
        List<String> paths = new ArrayList<String>();
        for (String recent : recentFilesList)
        {
            if (recent.length() > 0 && !recent.equals(path))
            {
                paths.add(recent);
            }
        }
        recentFilesList = toRecentFilesList(paths);
        saveRecentFilesList();
    }

    /**
     * Writes only the recent files; does nothing before load.
     */
    public static void saveRecentFilesList()
    {
        if (sContext == null)
        {
            return;
        }
        getPrefs().edit().putString("recentFiles", joinRecentFilesList()).commit();
    }

    public static void clearRecentFilesList()
    {
        recentFilesList = emptyRecentFilesList();
        saveRecentFilesList();
    }

    public static boolean hasRecentFiles()
    {
        for (String recent : recentFilesList)
        {
            if (recent.length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The paths in order, cut or padded with "" to maxRecentFilesNum slots.
     */
    private static String[] toRecentFilesList(List<String> paths)
    {
        String[] list = emptyRecentFilesList();
        for (int i = 0; i < list.length && i < paths.size(); i++)
        {
            list[i] = paths.get(i);
        }
        return list;
    }

    private static String[] emptyRecentFilesList()
    {
        String[] list = new String[maxRecentFilesNum];
        Arrays.fill(list, "");
        return list;
    }

    private static String joinRecentFilesList()
    {
        StringBuilder joined = new StringBuilder();
        for (String recent : recentFilesList)
        {
            if (recent.length() == 0)
            {
                continue;
            }
            if (joined.length() > 0)
            {
                joined.append(RECENT_FILES_SEPARATOR);
            }
            joined.append(recent);
        }
        return joined.toString();
    }

    /**
     * versionCode of the installed package, 0 if it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode()
    {
        try
        {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * versionName of the installed package, "" if it cannot be read.
     */
    public static String getVersionName()
    {
        try
        {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    /**
     * Version code stored by the last save, 0 before the first run.
     */
    public static int getPreviousVersionCode()
    {
        return sPreviousVersionCode;
    }

    /**
     * Version name stored by the last save, "" before the first run.
     */
    public static String getPreviousVersionName()
    {
        return sPreviousVersionName;
    }

    /**
     * The current version becomes the previous one; save stores it.
     */
    public static void invalidatePreviouseVersionCode()
    {
        sPreviousVersionCode = getVersionCode();
    }

    public static void invalidatePreviouseVersionName()
    {
        sPreviousVersionName = getVersionName();
    }

    /**
     * After a parse: the first identifier of lastData is the question language, the second the
     * answer language (the first again when the file has only one).
     */
    public static void inizializeLanguages()
    {
        sQuestionLangId = null;
        sAnswerLangId = null;
        for (String id : lastData.identifiers.keySet())
        {
            if (sQuestionLangId == null)
            {
                sQuestionLangId = id;
            }
            else
            {
                sAnswerLangId = id;
                break;
            }
        }
        if (sAnswerLangId == null)
        {
            sAnswerLangId = sQuestionLangId;
        }
    }

    public static String getQuestionLangId()
    {
        return sQuestionLangId;
    }

    public static String getAnswerLangId()
    {
        return sAnswerLangId;
    }

    /**
     * Grades are kept on the translation of the answer language.
     */
    public static String getLanguageForGradeId()
    {
        return sAnswerLangId;
    }

    public static String getFullOrShortMessageForHiddenQuestionTextValue()
    {
        return sFullOrShortMessageForHiddenQuestionTextValue;
    }

    public static void setFullOrShortMessageForHiddenQuestionTextValue(String value)
    {
        sFullOrShortMessageForHiddenQuestionTextValue = value;
    }

    /**
     * One of the pref_base_directory_for_audio_files_values, or the path of the other folder.
     */
    public static String getBaseDirectoryForAudioFilesValue()
    {
        return sBaseDirectoryForAudioFilesValue;
    }

    public static void setBaseDirectoryForAudioFilesValue(String value)
    {
        sBaseDirectoryForAudioFilesValue = value;
    }

    public static String getBaseDirectoryForAudioFilesOtherPath()
    {
        return sBaseDirectoryForAudioFilesOtherPath;
    }

    public static void setBaseDirectoryForAudioFilesOtherPath(String value)
    {
        sBaseDirectoryForAudioFilesOtherPath = value;
    }

    public static String getStartStringToBeRemovedInPath()
    {
        return sStartStringToBeRemovedInPath;
    }

    public static void setStartStringToBeRemovedInPath(String value)
    {
        sStartStringToBeRemovedInPath = value;
    }

    public static void setColorStartForGradient(int color)
    {
        sColorStartForGradient = color;
    }

    public static void setColorEndForGradient(int color)
    {
        sColorEndForGradient = color;
    }

    public static int getColorStartForGradient()
    {
        return sColorStartForGradient;
    }

    public static int getColorEndForGradient()
    {
        return sColorEndForGradient;
    }

    /**
     * Deletes everything inside the app's cache folder, but not the folder.
     */
    public static void clearCacheDir()
    {
        File[] files = sContext.getCacheDir().listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            deleteRecursively(file);
        }
    }

    private static void deleteRecursively(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
} // class Config
