package ru.dorbevel.consoleui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is able to get information from the user console and execute corresponding actions
 * using information of match of the user request to regular expression.
 */

public class ConsoleUI {
    /**
     * Sentinel results that let performMatching tell "no regex matched" and "no such method" apart
     * from anything a handler returns, including null. The values are random, so a handler cannot
     * return an equal one by accident.
     */
    private final static UUID UNKNOWN_CMD = UUID.randomUUID();
    private final static UUID UNKNOWN_HANDLER = UUID.randomUUID();

    private final Stack<String> _greetings = new Stack<String>();
    private final Map<String, String> _regexes;
    private final Object _listener;

    private String _response = "---> ";
    private String _unknownCmd = "unknown command";
    private String _unknownHandler = "unknown handler";
    private String _helpCmd = "help";
    private String _quitCmd = "quit";
    private String _bye = "bye!";
    private boolean _alive = true;

    /**
     * Constructs a ConsoleUI object using specified Map<\String, String\> object of
     * regular expressions tied with corresponding methods and an object that has all
     * those corresponding methods. Map must consists of regular expressions as KEYS
     * for searching matches, and names of methods as VALUES to call proper method
     * in case of corresponding expression is matched to user request. So, methods
     * whose names are written in the Map's VALUES should be contained in the listener
     * object. It would work fine only if those methods are of type public Object mtd(String...),
     * i.e they are any public methods of any type with only String parameters.
     * <p>
     * You also should not forget about calls of ConsoleUI.stop() method somewhere
     * in one of those methods in case of you want to finish ConsoleUI.run() method work,
     * i.e. you want the session end.
     *
     * @param regexes  map of regular expressions tied with corresponding method names contained in listener object
     * @param listener listener object contained methods with names realized in regexes parameter
     */
    public ConsoleUI(Map<String, String> regexes, ConsoleUIListener listener) {
        if (regexes == null || listener == null)
            throw new IllegalArgumentException("Arguments can't be NULL");
        // The caller's map is kept by reference, so later changes to it affect matching.
        _regexes = regexes;
        _listener = listener;
    }

    /**
     * Works almost the same way as the first constructor, except it takes list of regular
     * expressions from the specified file. The order of lines in that file is following:
     * <code>Regular-Expression
     * Method-Name</code>
     *
     * @param filename File containing list of regular expressions and method names
     * @param listener listener object
     * @throws IOException if the file can't be read
     */
    public ConsoleUI(String filename, Object listener) throws IOException {
        if (filename == null || listener == null)
            throw new IllegalArgumentException("List of regexes can't be NULL");

        _regexes = new HashMap<String, String>();
        _listener = listener;

        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String p, m;
            // Lines are read in pairs. A trailing unpaired line is dropped, and a repeated regex keeps
            // the later method name.
            while ((p = br.readLine()) != null)
                if ((m = br.readLine()) != null)
                    _regexes.put(p, m);
        }
    }

    /**
     * Runs the session of reading from the console and processing data pressed.
     * ConsoleUI.stop() method can finish this session.
     */
    public void run() {
        String input, response;
        Object result;
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

        // _alive is checked only here, so a stop() from a handler takes effect after the current
        // response is printed. Leaving through quit or end of input does not clear _alive, so
        // run() can be called again; after stop() it returns at once.
        while (_alive) {
            try {
                System.out.print(String.join(" ", _greetings));

                System.out.print(": ");

                String line = br.readLine();
                // end of input: nothing more can be read
                if (line == null)
                    break;
                // Surrounding spaces are ignored for keywords and regexes alike.
                input = line.trim();

                // The keywords are checked before the regexes and must match exactly and
                // case-sensitively. A regex that also matches "help" or "quit" is never reached
                // for them.
                if (input.equals(_helpCmd)) {
                    // The extra 2 counts the help and quit keywords.
                    System.out.println(String.format("There are %d commands available:\n===============================", _regexes.size() + 2));
                    for (String s : _regexes.keySet())
                        System.out.println(s.replaceAll("\\*", ""));
                    System.out.println(_helpCmd);
                    System.out.println(_quitCmd);
                    continue;
                } else if (input.equals(_quitCmd)) {
                    System.out.println(_bye);
                    break;
                } else {
                    result = performMatching(input);
                    // Shown when the handler returns null or is void.
                    response = "NULL";

                    if (result != null) {
                        if (result.equals(UNKNOWN_CMD))
                            response = _unknownCmd;
                        else if (result.equals(UNKNOWN_HANDLER))
                            response = _unknownHandler;
                        else
                            response = result.toString();
                    }

                    System.out.println(String.format("%s%s", _response, response));
                }
            } catch (Exception e) {
                // Any failure, including a wrong argument count or an exception thrown inside a
                // handler, is printed and the session continues.
                e.printStackTrace();
            }
        }
    }


    private Object performMatching(String str) throws Exception {
        Matcher m;

        // HashMap order is unspecified, so when several regexes match the input, which one wins is
        // undefined.
        for (Map.Entry<String, String> e : _regexes.entrySet()) {
            m = Pattern.compile(e.getKey(), Pattern.CASE_INSENSITIVE).matcher(str);

            if (m.matches()) {
                // A String[] typed as Object[] makes invoke pass each group as a separate
                // argument. The group count must equal the handler's parameter count. Every group
                // must take part in the match, since a non-participating group gives null and
                // trim() would throw.
                Object[] pars = new String[m.groupCount()];
                for (int i = 0; i < m.groupCount(); i++)
                    pars[i] = m.group(i + 1).trim();

                Method[] methods = _listener.getClass().getMethods();
                // getMethods() returns public methods only, inherited ones included. The first one
                // with the name is used, whatever its parameters.
                for (Method md : methods)
                    if (md.getName().equals(e.getValue().trim()))
                        return md.invoke(_listener, pars);

                // Matching stops at the first matching regex, even when its method is not found.
                return UNKNOWN_HANDLER;
            }
        }
        return UNKNOWN_CMD;
    }

    /**
     * Adds additional update of the request prompt. Its parameter will be
     * printed after the already existing prompt parts. That will be the
     * last prompt part visually mentioned.
     *
     * @param prompt prompt update to use in ConsoleUI.run() method
     */
    public void push_greeting(String prompt) {
        // The new part becomes the top of the stack and is printed last.
        _greetings.add(prompt);
    }

    /**
     * Removes last update of request prompt.
     * Does not work if there are no updates to pop.
     */
    public void pop_greeting() {
        // Throws EmptyStackException when the stack is empty.
        _greetings.pop();
    }

    /**
     * Stops the session of reading from the console.
     */
    public void stop() {
        _alive = false;
    }

    /**
     * Returns the reference to Stack of active prompt updates
     *
     * @return reference to prompt updates Stack
     */
    public Stack<String> get_greetings() {
        // The live stack is returned, so changes through it alter the prompt.
        return _greetings;
    }

    /**
     * Retrieves the used response prompt
     *
     * @return used response prompt
     */
    public String get_response() {
        return _response;
    }

    /**
     * Makes the specified string a used response prompt
     *
     * @param _response response prompt to use
     */
    public void set_response(String _response) {
        this._response = _response;
    }

    /**
     * Retrieves the used prompt for unknown command case
     *
     * @return used prompt for unknown command case
     */
    public String get_unknownCmd() {
        return _unknownCmd;
    }

    /**
     * Makes the specified string a prompt for unknown command case
     *
     * @param _unknownCmd prompt for unknown command case
     */
    public void set_unknownCmd(String _unknownCmd) {
        this._unknownCmd = _unknownCmd;
    }

    /**
     * Retrieves the used prompt for unknown handler case
     *
     * @return used prompt for unknown handler case
     */
    public String get_unknownHandler() {
        return _unknownHandler;
    }

    /**
     * Makes the specified string a prompt for unknown handler case
     *
     * @param _unknownHandler prompt for unknown handler case
     */
    public void set_unknownHandler(String _unknownHandler) {
        this._unknownHandler = _unknownHandler;
    }

    /**
     * Returns the current quit keyword
     *
     * @return quit keyword
     */
    public String get_quitCmd() {
        return _quitCmd;
    }

    /**
     * Makes the specified string a quit keyword
     *
     * @param _quitCmd quit keyword
     */
    public void set_quitCmd(String _quitCmd) {
        this._quitCmd = _quitCmd;
    }

    /**
     * Returns the current help keyword, which is used to
     * show a list of available commands.
     *
     * @return help keyword
     */
    public String get_showCmds() {
        return _helpCmd;
    }

    /**
     * Sets the word which should be pressed in order to
     * print a list of available commands
     *
     * @param _helpCmd help keyword
     */
    public void set_helpCmd(String _helpCmd) {
        this._helpCmd = _helpCmd;
    }

    /**
     * Retrieves the used "Good-Bye" message
     *
     * @return used "Good-Bye" message
     */
    public String get_bye() {
        return _bye;
    }

    /**
     * Repleces current "Good-Bye" message with specified
     *
     * @param _bye "Good-Bye" message
     */
    public void set_bye(String _bye) {
        this._bye = _bye;
    }
}
