package standin.phone;

import java.io.File;
import java.util.LinkedHashMap;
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
 * After each step it prints the screen and the intents the app started, and writes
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
        Phone phone = new Phone().launch().waitMs(500);
        report(phone, 0, "start", dir);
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
            for (int i = before; i < phone.started.size(); i++) {
                System.out.println("  intent: " + phone.started.get(i).toUri(0));
            }
            report(phone, n + 1, step, dir);
        }
    }

    private static void report(Phone phone, int n, String step, File dir) {
        File png = phone.screenshot(new File(dir, String.format("%02d.png", n)));
        System.out.println("== " + n + " " + step + " -> " + png.getPath());
        System.out.print(phone.screen());
    }
}
