/*
 * Lists the menu entries that a feature tile can be tagged with.
 */
package com.galretia.topmedfree;

public enum FeatureType {
	MyMedications,
	Reminder,
	DiscountCard,
	Pharmacy,
	PillIdentifier,
	DrugSearch,
	Scanner,
	WeeklyDeals,
	BeWell,
	Contact,
	MedicalForums,
	ControlledSubs,
	BestPrice,
	FAQ,
	About,
	News,
	Settings
}
