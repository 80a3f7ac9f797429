/*
 * Tests ConsoleUI, which reads command lines from System.in, matches each against regexes, calls
 * the Handlers method named for the matching regex and prints its result after a prompt. Each test
 * builds a UI through ui() or a file, feeds it lines with session() and compares everything
 * printed. Handlers holds the UI it belongs to, so handler methods can change the prompt or stop
 * the loop while it runs.
 */
package ru.dorbevel.consoleui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ru.dorbevel.consoleui.test.Tester;

/**
 * One test for each job of the library, then the rules they rest on. Each session feeds its input
 * through System.in and reads System.out and System.err together.
 */

public class ConsoleUITest {
    /**
     * Handler methods are found by name from the regex map; setConsoleUI lets pop and end act on
     * the running UI.
     */
    public static class Handlers implements ConsoleUIListener {
        /**
         * Only pop and end use this, so ui() must bind it before run.
         */
        private ConsoleUI _cui;

        @Override
        public void setConsoleUI(ConsoleUI cui) {
            _cui = cui;
        }

        /**
         * Brackets show the exact captured text, e.g. "hello world" gives "[hello world]".
         */
        public String say(String s) {
            return "[" + s + "]";
        }

        public String pair(String a, String b) {
            return a + "|" + b;
        }

        /**
         * A void handler's response prints as "NULL".
         */
        public void nothing() {
        }

        public void pop() {
            _cui.pop_greeting();
        }

        /**
         * The test expects "stopping" printed and the next "end" line never read.
         */
        public String end() {
            _cui.stop();
            return "stopping";
        }

        public String fail() {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Shared by every UI a test builds; each ui() call rebinds it to the newest one.
     */
    private final Handlers _handlers = new Handlers();

    /**
     * Takes alternating regex and handler name; an odd count throws on pairs[i + 1], and a
     * repeated regex keeps its last handler.
     */
    private ConsoleUI ui(String... pairs) {
        Map<String, String> regexes = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
            regexes.put(pairs[i], pairs[i + 1]);
        ConsoleUI cui = new ConsoleUI(regexes, _handlers);
        _handlers.setConsoleUI(cui);
        return cui;
    }

    /**
     * Out and err share one auto-flushing buffer, so stack traces appear in order with responses;
     * the finally block restores the streams even if run throws.
     */
    private static String session(Runnable run, String input) {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(buf, true);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(both);
        System.setErr(both);
        try {
            run.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void demoAnswersEachCommand() {
        // "quit" ends the session, so the final "my name is Al" is never answered.
        String out = session(() -> Tester.main(new String[0]), "my name is Bob\n"
                + "select name from users where id = 5\nupdate t set f=3\nuse db1\nhelp\nfoo\nquit\nmy name is Al\n");
        assertTrue(out.startsWith("Hello! Input \"help\" to learn about available commands\n>>: response: Hello, Bob\n"
                + ">>: response: This command retrieves \"name\" from the \"users\" table where id equals to \"5\"\n"
                + ">>: This command replaces the field \"f\" in the whole table \"t\" with value equals to \"3\"\n"
                + "response: NULL\n>>: response: Now you're in the \"db1\" context\n"
                + ">> db1: There are 6 commands available:\n===============================\n"));
        // Help output lists each command's pattern on its own line.
        assertTrue(out.contains("\nselect (.) from (.) where id =(.)\n"));
        assertTrue(out.endsWith("\nhelp\nquit\n>> db1: response: wrong command\n>> db1: good bye, baby!\n"));
    }

    @Test
    public void mapConstructorCallsHandlerWithTrimmedWholeMatchGroups() {
        // "  SAY hello world  " still matches, so lines are trimmed and matched ignoring case; the
        // lazy (.+?) capturing "hello world" means the whole line must match. Groups are trimmed
        // too: "pair  a and  b" yields "a|b".
        ConsoleUI cui = ui("say (.+?)", "say", "pair (.*) and (.*)", "pair", "nothing", "nothing");
        assertEquals(": ---> [hello world]\n: ---> a|b\n: ---> NULL\n: ",
                session(cui::run, "  SAY hello world  \npair  a and  b \nnothing\n"));
    }

    @Test
    public void fileConstructorReadsPairsAndDropsUnpairedLastLine() throws IOException {
        Path file = Files.createTempFile("regexes", ".txt");
        // Lines pair as regex then handler; the lone "nothing" is dropped, so that input is an
        // unknown command.
        Files.write(file, "say (.*)\nsay\nnothing\n".getBytes());
        ConsoleUI cui = new ConsoleUI(file.toString(), _handlers);
        assertEquals(": ---> [hi]\n: ---> unknown command\n: ", session(cui::run, "say hi\nnothing\n"));
        Files.delete(file);
    }

    @Test
    public void unknownCommandAndUnknownHandler() {
        // "hello" matches no regex; "missing x" matches, but no method "absent" exists.
        ConsoleUI cui = ui("say (.*)", "say", "missing (.*)", "absent");
        assertEquals(": ---> unknown command\n: ---> unknown handler\n: ", session(cui::run, "hello\nmissing x\n"));
    }

    @Test
    public void settableTextsAndKeywordsComeBeforeRegexes() {
        // "exit" is both a regex and the quit keyword, and quitting wins; the help count of 4 is
        // two regexes plus help and quit.
        ConsoleUI cui = ui("exit", "say", "gone", "absent");
        cui.set_helpCmd("?");
        cui.set_quitCmd("exit");
        cui.set_bye("ciao");
        cui.set_response("=> ");
        cui.set_unknownCmd("eh?");
        cui.set_unknownHandler("no handler");
        String out = session(cui::run, "?\nfoo\ngone\nexit\nfoo\n");
        assertTrue(out.startsWith(": There are 4 commands available:\n"));
        assertTrue(out.endsWith("\n?\nexit\n: => eh?\n: => no handler\n: ciao\n"));
    }

    @Test
    public void promptPartsAreSpacedInPushOrder() {
        ConsoleUI cui = ui("pop", "pop");
        cui.push_greeting("a");
        cui.push_greeting("b");
        cui.push_greeting("a");
        assertEquals(Arrays.asList("a", "b", "a"), cui.get_greetings());
        // Prompt parts are joined by single spaces before ": "; duplicates stay, and pop removes
        // only the last.
        assertEquals("a b a: ---> NULL\na b: ", session(cui::run, "pop\n"));
    }

    @Test
    public void stopFromHandlerEndsRunAfterItsResponse() {
        ConsoleUI cui = ui("end", "end");
        assertEquals(": ---> stopping\n", session(cui::run, "end\nend\n"));
    }

    @Test
    public void handlerErrorsArePrintedAndSessionGoesOn() {
        // Two groups passed to one-parameter say raise IllegalArgumentException, which is printed;
        // "ok x" still runs.
        ConsoleUI cui = ui("fail", "fail", "say (.*) (.*)", "say", "ok (.*)", "say");
        String out = session(cui::run, "fail\nsay a b\nok x\n");
        assertTrue(out.contains("IllegalStateException: boom"));
        assertTrue(out.contains("IllegalArgumentException"));
        assertTrue(out.endsWith(": ---> [x]\n: "));
    }

    @Test
    public void constructorsRejectBadArguments() {
        // Casts pick the map or file constructor for null.
        assertThrows(IllegalArgumentException.class, () -> new ConsoleUI((Map<String, String>) null, _handlers));
        assertThrows(IllegalArgumentException.class, () -> new ConsoleUI(new HashMap<String, String>(), null));
        assertThrows(IllegalArgumentException.class, () -> new ConsoleUI((String) null, _handlers));
        assertThrows(IOException.class, () -> new ConsoleUI("no/such/file.txt", _handlers));
    }
}
