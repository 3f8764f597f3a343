// Stand-in for Play services' Api: a named API with its client builder and client key.
package api;

import adapters.ApiCallAdapter;

import parsers.ResultParser;

public final class Api {
    public final String name;
    public final ApiCallAdapter clientBuilder;
    public final ResultParser clientKey;

    public Api(String name, ApiCallAdapter clientBuilder, ResultParser clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }
}
