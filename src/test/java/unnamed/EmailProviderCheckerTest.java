/*
 * Checks getSuggestedCorrection on bare addresses: a misspelt provider domain gets back the whole
 * corrected address, and the rest get null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EmailProviderCheckerTest {

    @Test
    public void mistypedProviderDomainIsCorrected() {
        // A swapped pair of letters and a missing letter are both corrected.
        assertEquals("ann@gmail.com", EmailProviderChecker.getSuggestedCorrection("ann@gmial.com"));
        assertEquals("ann@yahoo.com", EmailProviderChecker.getSuggestedCorrection("ann@yaho.com"));
    }

    @Test
    public void knownOrUnrelatedDomainGetsNoSuggestion() {
        assertNull(EmailProviderChecker.getSuggestedCorrection("ann@gmail.com"));
        assertNull(EmailProviderChecker.getSuggestedCorrection("ann@mac.com"));
        assertNull(EmailProviderChecker.getSuggestedCorrection("ann@example.org"));
    }
}
