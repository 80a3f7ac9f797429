package ru.dorbevel.consoleui;

/**
 * To make some fun with ConsoleUI this interface
 * has a purpose to show to the listener a way
 * to perform some operations with the ConsoleUI
 * object itself made its methods call
 */

public interface ConsoleUIListener {
    /**
     * The only method of interface means the method
     * to be called after the ConsoleUI instance is made.
     * You can use the argument to save a local reference
     * to the ConsoleUI object and perform some operations
     * on it.
     *
     * @param cui reference to the ConsoleUI instance
     */
    public void setConsoleUI(ConsoleUI cui);
}
