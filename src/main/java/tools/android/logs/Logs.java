package tools.android.logs;

import android.util.Log;

/**
 * 日志
 */
public class Logs {

    /**
     * 是否输出日志
     */
    private static final boolean isShowLog = false;

    /**
     * 警告
     * @param tag  标签
     * @param text 文本
     */
    public static void w(String tag, String text){
        // isShowLog is a compile-time constant false, so this branch never runs, but callers still
        // evaluate their arguments, such as string concatenation, before the call.
        if(isShowLog){
            Log.w(tag, text);
        }
    }

    /**
     * 错误
     * @param tag  标签
     * @param text 文本
     */
    public static void e(String tag, String text){
        // Every level shares this one flag, so changing isShowLog turns all five on or off
        // together.
        if(isShowLog){
            Log.e(tag, text);
        }
    }

    /**
     * 调试日志
     * @param tag  标签
     * @param text 文本
     */
    public static void d(String tag, String text){
        if(isShowLog){
            Log.d(tag, text);
        }
    }


    /**
     * 信息日志
     * @param tag  标签
     * @param text 文本
     */
    public static void i(String tag, String text){
        if(isShowLog){
            Log.i(tag, text);
        }
    }

    /**
     * 详细的日志
     * @param tag  标签
     * @param text 文本
     */
    public static void v(String tag, String text){
        if(isShowLog){
            Log.v(tag, text);
        }
    }
}
