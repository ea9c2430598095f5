// Content of the stand-in for the app's server, not the real server: discover tips, guide items,
// system notices, 玩转投资 items, the HTML pages and the copyright name, read from content.txt.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Content {

    String copyright = "";
    final List<String[]> tips = new ArrayList<>();
    final List<String[]> guides = new ArrayList<>();
    final List<String[]> notices = new ArrayList<>();
    final List<String[]> wztz = new ArrayList<>();
    final Map<String, String[]> pages = new LinkedHashMap<>();

    Content() {
        for (String[] f : StandInServer.records("/content.txt")) {
            switch (f[0]) {
                case "copyright" -> copyright = f[1];
                case "tip" -> tips.add(f);
                case "guide" -> guides.add(f);
                case "notice" -> notices.add(f);
                case "wztz" -> wztz.add(f);
                case "page" -> pages.put(f[1], f);
                default -> throw new IllegalStateException("content.txt: unknown record " + f[0]);
            }
        }
    }

    /** The guide items of a tag, as {"guide", tag, id, title, html}. */
    List<String[]> guides(String tag) {
        List<String[]> list = new ArrayList<>();
        for (String[] g : guides) {
            if (g[1].equals(tag)) {
                list.add(g);
            }
        }
        return list;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
