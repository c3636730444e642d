/*
 * Display-only transformation that shows each carriage return in a TextView as U+FEFF and leaves
 * the stored text unchanged; the two arrays pair characters by index.
 */
package secret.app.utils;

import android.text.method.ReplacementTransformationMethod;

public class MobileTransformationMethod extends ReplacementTransformationMethod {  
    @Override  
    protected char[] getOriginal() {  
        // 这里的\r换成任意不常用的字符都可以，只要不与下面的字符一样就ok了  
        char[] originals = new char[]{'\r'};  
        return originals;  
    }  
  
    @Override  
    protected char[] getReplacement() {  
        // 这里的\uFEFF也可以用其他不常用的字符代替，不让其屏蔽掉正常的字符就好了  
        char[] replacements = new char[]{'\uFEFF'};  
        return replacements;  
    }  
}
