// Stand-in for the Bukkit server API (not served): the help entry of a command.
package org.bukkit.help;

import org.bukkit.command.Command;

public class GenericCommandHelpTopic extends HelpTopic {

    protected Command command;

    public GenericCommandHelpTopic(Command command) {
        this.command = command;
        this.name = command.getLabel().startsWith("/") ? command.getLabel() : "/" + command.getLabel();
        int i = command.getDescription().indexOf('\n');
        this.shortText = i > 1 ? command.getDescription().substring(0, i - 1) : command.getDescription();
        this.fullText = shortText + "\nUsage: " + command.getUsage().replace("<command>", name.substring(1))
                + (command.getAliases().isEmpty() ? "" : "\nAliases: " + String.join(", ", command.getAliases()));
    }
}
