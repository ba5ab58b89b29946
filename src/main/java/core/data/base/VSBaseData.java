package core.data.base;

import java.io.Serializable;

// VS Android Data Structure
public interface VSBaseData extends Serializable {

}
