/*
 * Bundles event, sender, ticket-count, venue, ticket and date fields for one event and invite into
 * a single immutable value.
 */
package com.dranotix.tickets.transfer.inapp.details.ui.model

import com.dranotix.tickets.event_tickets.TmxEventTicketsResponseBody
import com.dranotix.tickets.eventlist.TmxEventListResponseBody
import java.io.Serializable

/**
 * Only eventId and inviteId are non-null, so readers must null-check every other field; Java
 * serialization also needs the nested ticket and date types to be serializable.
 */
data class EventDetailUIModel(
    val eventId: String,
    val inviteId: String,
    val senderName: String?,
    val senderLastName: String?,
    val senderEmail: String?,
    val eventName: String?,
    val eventImageLink: String?,
    val streamingEvent: Boolean?,
    val ticketCount: Int?,
    val transferCount: Int?,
    val transferCompleteCount: Int?,
    val resaleCount: Int?,
    val resaleSoldCount: Int?,
    val eventVenue: String?,
    val tickets: List<TmxEventTicketsResponseBody.EventTicket>?,
    val note: String?,
    val date: TmxEventListResponseBody.EventDate?
) : Serializable
