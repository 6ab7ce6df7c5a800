/*
 * Shows the checking agent at work: main prints a label with a null optional title, then the
 * message thrown for a null name.
 */
import org.tortelix.Optional;
import org.tortelix.OptionalCheck;

/** Run under the agent, label throws when name is null */
@OptionalCheck
public class Example
{
    public static String label(String name, @Optional String title, int count)
    {
        return title + " " + name + " x" + count;
    }

    public static void main(String[] args)
    {
        // String concatenation prints a null title as "null", so this prints "null Ann x2".
        System.out.println(label("Ann", null, 2));
        try
        {
            label(null, "Dr", 2);
        }
        catch (NullPointerException e)
        {
            System.out.println(e.getMessage());
        }
    }
}
