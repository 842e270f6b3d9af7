package gr.syroza.models.other;

import java.io.Serializable;

/**
 * A file name and caption pair. Serializable because it travels inside a DetailsItem extra.
 */
public class Photo implements Serializable {

    private String FileName;
    private String Caption;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }
}
