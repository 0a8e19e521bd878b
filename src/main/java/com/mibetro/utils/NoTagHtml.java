/*
 * Strips HTML markup using three regular-expression passes.
 */
package com.mibetro.utils;

/**
 * 去掉文本中的 HTML 标签
 */
public class NoTagHtml {

    /** 删除 script、style 块和所有标签，只留文字 */
    public static String removeHtmlTags(String html) {
        // Script and style blocks go first so their code is removed along with the tags rather
        // than left behind as text; (?is) matches across lines and in any case.
        return html.replaceAll("(?is)<script[^>]*>.*?</script>", "")
                .replaceAll("(?is)<style[^>]*>.*?</style>", "")
                .replaceAll("(?s)<[^>]*>", "");
    }
}
