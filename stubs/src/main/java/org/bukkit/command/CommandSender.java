// Stand-in for the server API (Paper/Bukkit), not the real server: who sends a command: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
