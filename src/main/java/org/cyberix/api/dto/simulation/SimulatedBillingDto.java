/*
 * Carries a subscription code, a charge code and a list of PeriodDto values, and can be marshalled
 * to and from XML as a JAXB root element.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import com.oc.valo.script.utils.PeriodDto;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SimulatedBillingDto implements Serializable {
    private static final long serialVersionUID = 1L;

    String subscriptionCode;
    String chargeCode;
    List<PeriodDto> periods;

    /**
     * JAXB needs this no-argument constructor to unmarshal. It starts with empty strings and an
     * empty mutable list, so a fresh instance has no null fields.
     */
    public SimulatedBillingDto() {
        this.subscriptionCode = "";
        this.chargeCode = "";
        this.periods = new ArrayList<>();
    }

    public SimulatedBillingDto(String subscriptionCode, String chargeCode,
            List<PeriodDto> periodDtoList) {
        this.subscriptionCode = subscriptionCode;
        this.chargeCode = chargeCode;
        // The list is stored by reference, not copied, so later changes by the caller show through
        // getPeriods. A null list is kept as null.
        this.periods = periodDtoList;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public List<PeriodDto> getPeriods() {
        return periods;
    }

    public void setPeriods(List<PeriodDto> periods) {
        this.periods = periods;
    }
}
