// Stand-in for the university's web site, which can't be reached here: a small web server that
// answers the app's requests from stubs/site/courses.txt. The app's URLs stay as written; start()
// points the JVM's HTTP proxy at this server, and stop() clears it again.
package uio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

public class UniversitySite {

    static final String HOME = "http://www.uio.no/studier/emner/";

    final List<String[]> data = new ArrayList<>();

    UniversitySite() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/site/courses.txt"))) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                data.add(line.split(";", -1));
            }
        }
    }

    public static HttpServer start() throws IOException {
        UniversitySite site = new UniversitySite();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", site::handle);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void handle(HttpExchange exchange) throws IOException {
        String page = answer(exchange.getRequestURI());
        byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(URI uri) {
        String url = "http://" + uri.getHost() + uri.getPath();
        if ("autocomplete".equals(parameter(uri, "action")) && url.equals("http://www.uio.no/")) {
            return autocomplete(parameter(uri, "q"), Integer.parseInt(parameter(uri, "limit")));
        }
        for (String[] course : rows("course", null)) {
            String home = home(course);
            if (!url.startsWith(home)) {
                continue;
            }
            String rest = url.substring(home.length());
            List<String> semesters = semesters(course);
            if (rest.isEmpty()) {
                StringBuilder page = new StringBuilder("<html><body><ul>\n");
                for (String semester : semesters) {
                    page.append("<li><a href=\"").append(home).append(semester).append("/index.html\">")
                            .append(semester).append("</a></li>\n");
                }
                return page.append("</ul></body></html>\n").toString();
            }
            String[] parts = rest.split("/", -1);
            if (parts.length == 3 && semesters.contains(parts[0]) && parts[1].equals("timeplan")) {
                if (parts[2].equals("index.html")) {
                    return timeplan(course[1]);
                }
                if (parts[2].isEmpty() && "course-schedule".equals(parameter(uri, "action"))) {
                    return events(course[1], parameter(uri, "section"));
                }
            }
        }
        return null;
    }

    String autocomplete(String prefix, int limit) {
        StringBuilder lines = new StringBuilder();
        for (String[] course : rows("course", null)) {
            if (limit > 0 && course[1].toLowerCase().startsWith(prefix.toLowerCase())) {
                lines.append(course[1]).append(';').append(course[2]).append(';').append(home(course)).append('\n');
                limit--;
            }
        }
        return lines.toString();
    }

    String timeplan(String code) {
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String[] group : rows("group", code)) {
            page.append("<div class=\"accordion\" id=\"").append(group[2]).append("\">\n");
            if (!group[3].isEmpty()) {
                page.append("<span class='title'>").append(group[3]).append('\n');
            }
            page.append("</div>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    /** The section's lectures as compact JSON, laid out week by week from the current week on. */
    String events(String code, String section) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        StringBuilder json = new StringBuilder();
        int id = 0;
        for (String[] lecture : rows("lecture", code)) {
            if (!lecture[2].equals(section)) {
                continue;
            }
            for (int week = 0; week < Integer.parseInt(lecture[6]); week++) {
                LocalDateTime start = monday.plusWeeks(week).plusDays(Integer.parseInt(lecture[3]) - 1)
                        .atTime(LocalTime.parse(lecture[4]));
                json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(section).append(++id)
                        .append("\",\"dtStart\":\"").append(start).append("\",\"weekNr\":")
                        .append(start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
                        .append(",\"dateId\":\"").append(start.format(DateTimeFormatter.ofPattern("dd-MM-yyyy-HH-mm")))
                        .append("\",\"timeEnd\":\"").append(lecture[5])
                        .append("\",\"displayTitle\":\"").append(lecture[7]).append('"');
                if (!lecture[12].isEmpty()) {
                    json.append(",\"vrtxStatus\":\"").append(lecture[12]).append('"');
                }
                if (!lecture[11].isEmpty()) {
                    json.append(",\"staff\":[");
                    String[] staff = lecture[11].split(",");
                    for (int i = 0; i < staff.length; i++) {
                        String[] person = staff[i].split("=");
                        json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(person[0])
                                .append("\",\"name\":\"").append(person[1]).append("\"}");
                    }
                    json.append(']');
                }
                if (!lecture[8].isEmpty()) {
                    json.append(",\"rooms\":[{\"roomName\":\"").append(lecture[8])
                            .append("\",\"buildingName\":\"").append(lecture[9])
                            .append("\",\"buildingUrl\":\"https://maps.google.com/maps?q=").append(lecture[10])
                            .append('+').append(lecture[9].replace(' ', '+')).append("\"}]");
                }
                json.append('}');
            }
        }
        return id == 0 ? null : "{\"events\":[" + json + "]}\n";
    }

    /** The semesters a course holds: "v" before 1 July, else "h", then the year's last two digits. */
    static List<String> semesters(String[] course) {
        LocalDate today = LocalDate.now();
        int year = today.getYear() % 100;
        boolean spring = today.getMonthValue() < 7;
        List<String> semesters = new ArrayList<>();
        semesters.add(spring ? "h" + String.format("%02d", (year + 99) % 100) : "v" + String.format("%02d", year));
        if (course[4].equals("now")) {
            semesters.add((spring ? "v" : "h") + String.format("%02d", year));
        }
        return semesters;
    }

    static String home(String[] course) {
        return HOME + course[3] + "/" + course[1] + "/";
    }

    List<String[]> rows(String kind, String code) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : data) {
            if (row[0].equals(kind) && (code == null || row[1].equals(code))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String parameter(URI uri, String name) {
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
