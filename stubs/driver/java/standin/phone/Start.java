package standin.phone;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's entry (see README): boots the app on the phone stand-in and runs the steps
 * given in -Dsteps, separated by ";": tap:ID_OR_TEXT, type:ID=TEXT (ID#N: the N-th such view),
 * back, home, open, wait:MS, scroll:ID[=N], pull, pick:PATH, menu:TEXT, notification,
 * token:TOKEN, push:key=value,key=value (a data message; title= and body= make a notification
 * part), restart.
 * Each step's block starts with its "== N" line, then lists the backend calls served and the
 * intents started during the step, then the screen; the screen is also written to
 * target/screens/NN.png. The phone is set to German (Austria), the app's language.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rAT")
public class Start {

    @Test
    public void run() {
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        Phone phone = new Phone();
        int served = Phone.backend().requests().size();
        phone.launch().waitMs(500);
        served = report(phone, 0, "start", dir, served, 0);
        String[] steps = System.getProperty("steps", "").split(";");
        for (int n = 0; n < steps.length; n++) {
            String step = steps[n].trim();
            if (step.isEmpty()) {
                continue;
            }
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.substring(verb.length()).replaceFirst("^:", "");
            int before = phone.started.size();
            switch (verb) {
                case "tap": phone.tap(arg); break;
                case "type": phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "back": phone.back(); break;
                case "home": phone.home(); break;
                case "open": phone.open(); break;
                case "scroll": phone.scroll(arg.replaceFirst("=.*", ""), arg.contains("=") ? Integer.parseInt(arg.substring(arg.indexOf('=') + 1)) : -1); break;
                case "pull": phone.pull(); break;
                case "pick": phone.pick(arg); break;
                case "menu": phone.menu(arg); break;
                case "notification": phone.notification(); break;
                case "token": phone.token(arg); break;
                case "wait": phone.waitMs(Long.parseLong(arg)); break;
                case "restart": phone.restart(); break;
                case "push": {
                    Map<String, String> data = new LinkedHashMap<>();
                    for (String pair : arg.split(",")) {
                        data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                    phone.push(data, data.remove("title"), data.remove("body"));
                    break;
                }
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            served = report(phone, n + 1, step, dir, served, before);
        }
    }

    /** Prints the step's block and returns how many backend calls have been served so far. */
    private static int report(Phone phone, int n, String step, File dir, int served, int started) {
        File png = phone.screenshot(new File(dir, String.format("%02d.png", n)));
        System.out.println("== " + n + " " + step + " -> " + png.getPath());
        List<String> requests = Phone.backend().requests();
        for (String request : requests.subList(served, requests.size())) {
            System.out.println("  backend: " + request);
        }
        for (int i = started; i < phone.started.size(); i++) {
            System.out.println("  intent: " + phone.started.get(i).toUri(0));
        }
        System.out.print(phone.screen());
        return requests.size();
    }
}
