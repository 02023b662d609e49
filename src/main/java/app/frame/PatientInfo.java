package app.frame;

import java.io.Serializable;
import java.util.Date;

/**
 * The patient of the exam, written into the DICOM files. sex 1 is male, otherwise female.
 */
public final class PatientInfo implements Serializable {
    public String id = "";
    public String name = "";
    public int sex = 1;
    public Date birthDate = new Date();
    public Date lmpDate = new Date();
    public String physicianName = "";
    public String accession = "";
    public String modality = "US";
    public String bodyPart = "";

    public PatientInfo() {
    }
}
