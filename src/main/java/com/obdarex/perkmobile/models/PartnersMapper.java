/*
 * A Jackson binding target holding a string-keyed map of partner models. JSON properties with no
 * matching member are skipped rather than failing.
 */
package com.obdarex.perkmobile.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PartnersMapper
{

	private Map<String,AllPartnersModel> partners;
    private String tld;
    private AllPartnersModel model;

    PartnersMapper(){}
    public void setPartners(Map<String,AllPartnersModel> partner)
    {
    	this.partners = partner;
    }
    
    public Map<String,AllPartnersModel> getPartners()
    {
    	return partners;
    }
}
