// Stand-in for Brigadier's CommandSyntaxException (Brigadier is not served here): a command that cannot run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
