/*
 * Wraps one public string value passed to the constructor.
 */
package core.event;

public class Label {

    public String value;
    public Label(String value){
        this.value = value;
    }
}
