// Stand-in for the licence check of an outside licensing library: it reads nothing and always
// refuses.
package com.license;

import java.io.File;

public class LicenseManager {

    public void loadLicenseFormWebXml(File file) {
    }

    public boolean VerifyLicense() {
        return false;
    }

    public boolean tick() {
        return false;
    }
}
