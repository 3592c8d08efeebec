/*
 * File chooser filter for directories and tour files (*.tur), with a fixed description.
 */
package dalvatec.util;

public class TurFilter extends PgmFileFilter {
    public TurFilter() {
        addExtension("tur");
        setDescription("Tour files");
    }
}
