/*
 * Demonstrates ConsoleUI by mapping four regular expressions to handler method names, wiring a
 * Tester in as the listener, customizing the prompt and messages, then running the console loop.
 * Each matched input's capture groups arrive as the handler's String arguments.
 */
package ru.dorbevel.consoleui.test;

import java.util.HashMap;
import java.util.Map;

import ru.dorbevel.consoleui.ConsoleUI;
import ru.dorbevel.consoleui.ConsoleUIListener;

/**
 * Simple test case of ConsoleUI class
 */

public class Tester implements ConsoleUIListener {
    private ConsoleUI _cui;

    /**
     * Demonstrates how to use any objects of ConsoleUI class
     * with only four handlers available: sayHello, select, update and newContext
     *
     * @param args no parameters needed
     */
    public static void main(String[] args) {

        // Each pattern needs exactly as many capture groups as its handler has parameters; for
        // example, "select a from t where id = 5" yields three groups for select.
        Map<String, String> regexes = new HashMap<String, String>();
        regexes.put("my name is (.*)", "sayHello");
        regexes.put("select (.*) from (.*) where *id *=(.*)", "select");
        regexes.put("update (.*) set (.*)=(.*)", "update");
        regexes.put("use (.*)", "newContext");

        ConsoleUIListener tester = new Tester();
        ConsoleUI cui = new ConsoleUI(regexes, tester);
        // This must happen before run(), because newContext relies on _cui.
        tester.setConsoleUI(cui);

        cui.push_greeting(">>");
        cui.set_response("response: ");
        cui.set_unknownCmd("wrong command");
        cui.set_bye("good bye, baby!");

        System.out.println("Hello! Input \"help\" to learn about available commands");
        cui.run();
    }

    @Override
    public void setConsoleUI(ConsoleUI cui) {
        _cui = cui;
    }

    public String sayHello(String name) {
        return String.format("Hello, %s", name);
    }

    public String select(String field, String table, String id) {
        return String.format("This command retrieves \"%s\" from the \"%s\" table where id equals to \"%s\"",
                field, table, id);
    }

    /**
     * Returns void, so the reply line ends with "NULL".
     */
    public void update(String table, String field, String value) {
        System.out.println(String.format("This command replaces the field \"%s\" in the whole table \"%s\" with value equals to \"%s\"",
                field, table, value));
    }

    public String newContext(String context) {
        // After "use db", the prompt reads ">> db: ".
        _cui.push_greeting(context);
        return String.format("Now you're in the \"%s\" context", context);
    }
}
