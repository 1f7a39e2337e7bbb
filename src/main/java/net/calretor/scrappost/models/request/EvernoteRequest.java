package net.calretor.scrappost.models.request;

/**
 * Only a field type of PostModel; no Evernote request is made.
 */
public class EvernoteRequest {
}
