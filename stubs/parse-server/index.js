// Local Parse backend of the app (stand-in for the hosted one): parse-server on 127.0.0.1:1337/parse,
// PostgreSQL-backed, for the Parse Android SDK 1.13.1. Started by tools/parse-server.sh.
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const path = require('path');

const PORT = +(process.env.PORT || 1337);
const api = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parsepw@127.0.0.1:5432/parsedb',
  appId: 'vimo-seven',
  masterKey: 'vimo-seven-master',          // master key accepted from 127.0.0.1/::1 only (default masterKeyIps)
  clientKey: 'vimo-seven-client',          // the SDK always sends X-Parse-Client-Key; a wrong one gets 403 unauthorized
  serverURL: `http://127.0.0.1:${PORT}/parse`,   // also the base of ParseFile URLs the SDK downloads from
  publicServerURL: `http://127.0.0.1:${PORT}/parse`,   // the base of file URLs inside Cloud Code results
  cloud: path.join(__dirname, 'cloud/main.js'),
  // the default files adapter is GridFS (MongoDB): with a postgres URI, files need an explicit adapter
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),   // → ./files/<appId>/...
  // parse-server >= 6 defaults to false: the SDK's first save() of a new class gets code 119 "Permission denied"
  allowClientClassCreation: process.env.PARSE_ALLOW_CLASS_CREATION !== 'false',
  // the default lets only logged-in users upload: ParseFile.save() with no current user gets code 130
  fileUpload: { enableForPublic: process.env.PARSE_PUBLIC_FILES !== 'false', enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  logsFolder: process.env.PARSE_LOGS_FOLDER || path.join(__dirname, 'logs'),
});
api.start().then(() => {
  const app = express();
  app.use('/parse', api.app);
  app.listen(PORT, '127.0.0.1', () => console.log(`parse-server ${require('parse-server/package.json').version} on http://127.0.0.1:${PORT}/parse`));
}).catch(e => { console.error('parse-server failed to start:', e); process.exit(1); });
