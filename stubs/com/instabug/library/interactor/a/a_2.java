// Stand-in for the Instabug SDK callback type that restapi/e and restapi/i take: told the error
// text of a failed request.
package com.instabug.library.interactor.a;

public interface a_2 {
    void a(String error);
}
