/*
 * Holds the same guid and server insert time as BaseModel, without the edited flag.
 */
package solutions.lunalabs.projectcosts.model;

public class BasicModel {

    private String guid;

    private Long srvInsTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getSrvInsTime() {
        return srvInsTime;
    }

    public void setSrvInsTime(Long srvInsTime) {
        this.srvInsTime = srvInsTime;
    }
}
