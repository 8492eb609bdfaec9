package app.jobs;

import com.vungle.warren.tasks.UnknownTagException;

/**
 * Implementations must throw UnknownTagException for any tag they cannot map, rather than return
 * null.
 */
public interface JobCreator {
    /** Given a job tag will instantiate the proper Job implementation.
     *
     * @param tag the type of the job to be instantiated
     * @return the corresponding Job implementation.
     * @throws UnknownTagException if the provided tag is not recognized.
     */
    Job create(String tag) throws UnknownTagException;
}
