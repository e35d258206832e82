// Stand-in for the server API (Paper/Bukkit), not the real server: a command.
package org.bukkit.command;

public abstract class Command {}
