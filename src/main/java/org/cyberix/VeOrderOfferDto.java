/*
 * Extends OrderOfferDto with a case number, a nested HomeInfoDto and a nested PointOfDeliveryDto,
 * read from and written to the JSON keys "caseNumber", "homeInfo" and "pod". The two nested
 * getters carry their own annotation, so their longer method names do not change those keys.
 */
package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.cyberix.api.dto.cpq.order.OrderOfferDto;

public class VeOrderOfferDto extends OrderOfferDto {

    @JsonProperty("caseNumber")
    private String caseNumber;
    @JsonProperty("homeInfo")
    private HomeInfoDto homeInfo;
    @JsonProperty("pod")
    private PointOfDeliveryDto pod;


    public String getCaseNumber() {
        return caseNumber;
    }

    /**
     * Without this annotation, the getter name would give the key "homeInfoDto" instead of
     * "homeInfo".
     */
    @JsonProperty("homeInfo")
    public HomeInfoDto getHomeInfoDto() {
        return homeInfo;
    }

    public void setHomeInfoDto(HomeInfoDto homeInfoDto) {
        this.homeInfo = homeInfoDto;
    }

    @JsonProperty("pod")
    public PointOfDeliveryDto getPointOfDeliveryDto() {
        return pod;
    }

    public void setPointOfDeliveryDto(PointOfDeliveryDto pointOfDeliveryDto) {
        this.pod = pointOfDeliveryDto;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }
}
