package widgets;

/**
 * Declares no members; subclasses get only what AbstractWidget provides.
 */
public abstract class WidgetBase extends AbstractWidget {

} // eof class WidgetBase
