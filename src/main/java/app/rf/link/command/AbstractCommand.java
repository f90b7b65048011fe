/*
 * Empty abstract layer over CommandBase, which AuthCommand extends directly.
 */
package app.rf.link.command;

public abstract class AbstractCommand extends CommandBase {

}
